/*
 * Holds the state of one pooled scene object and draws it according to its type code. BeeScene
 * creates, moves, recycles and hit-tests these objects, and this class only reads their fields
 * when drawing. Pickups (types 1-3 and 5-7) use the owner's scaled bitmaps, and enemies (10-14)
 * use the static animations shared in BeeScene. Any other type draws nothing.
 */
package Solvalio.BeeDroid;

import android.graphics.Canvas;

public final class SceneSprite 
{
	/**
	 * Type code: 0 unused, 1-3 flowers, 5-7 bonuses, 10 wasp, 11 bumblebee, 12 butterfly, 13
	 * sparrow, 14 dragonfly.
	 */
	int type;
	/**
	 * Centre of the sprite. posX also marks the slot as free for BeeScene.spawnSprite once it
	 * reaches offscreenLimit.
	 */
	public float posX;
	public float posY;
	/**
	 * Per-update displacement factors that BeeScene.update multiplies by delta.
	 */
	float speedX;
	float speedY;
	/**
	 * For pickups this is a size scale, not transparency: the drawn half-size is 0.5 * unitSize *
	 * alpha, and BeeScene shrinks it toward 0 after collection.
	 */
	float alpha;
	/**
	 * Set once a pickup has scored, so it scores only once.
	 */
	boolean collected;
	/**
	 * Dragonfly phase timers; a timer counts only while it is above zero.
	 */
	float dashTimer;
	float pauseTimer;
	/**
	 * Vertical band that butterflies and dragonflies bounce within.
	 */
	float minY;
	float maxY;
	
	/**
	 * Bumblebees only: reverse at a screen edge instead of stopping.
	 */
	boolean bounces;
	
	/**
	 * Scene whose bitmaps and wind speed this sprite uses.
	 */
	final BeeScene owner;
	
	
	/**
	 * BeeScene passes its offscreenLimit as x, so each new slot starts out free with type 0.
	 */
	public SceneSprite(BeeScene owner, float x)
	{
		this.owner = owner;		
		
		posX = x;
		posY = 0;
	}
		
	public final void draw(Canvas canvas) {
		
		switch (type)
		{
		
			// Each pickup is a square centred on the truncated position. With unitSize 75 and
			// alpha 1 the halfSize is 37, giving a 74-pixel square; alpha 1.2 gives a halfSize of
			// 45.
			case 1:
				
				ScaledSprite  spr = owner.flower1;
				int px = (int)posX;
				int py = (int)posY;
				int halfSize = (int)(0.5f * BeeScene.unitSize * alpha);
				spr.placeAt(px - halfSize, py - halfSize, px + halfSize, py + halfSize);
				spr.drawable.draw(canvas);
			
				break;
			
			
			case 2:
							
				ScaledSprite spr2 = owner.flower2;
				int px2 = (int)posX;
				int py2 = (int)posY;
				int halfSize2 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr2.placeAt(px2 - halfSize2, py2 - halfSize2, px2 + halfSize2, py2 + halfSize2);
				spr2.drawable.draw(canvas);
			
				break;
			
			case 3:
						
				ScaledSprite spr3 = owner.flower3;
				int px3 = (int)posX;
				int py3 = (int)posY;
				int halfSize3 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr3.placeAt(px3 - halfSize3, py3 - halfSize3, px3 + halfSize3, py3 + halfSize3);
				spr3.drawable.draw(canvas);
			
				break;	
				
			// Bonuses use the same square sizing as flowers, so their 1.1 or 1.2 spawn scale draws
			// them larger.
			case 5:
					
						
					ScaledSprite spr5 = owner.bonus1;
					int px5 = (int)posX;
					int py5 = (int)posY;
					int halfSize5 = (int)(0.5f * BeeScene.unitSize * alpha);
					spr5.placeAt(px5 - halfSize5, py5 - halfSize5, px5 + halfSize5, py5 + halfSize5);
					spr5.drawable.draw(canvas);
				
					break;	
		
			case 6:
						
				ScaledSprite spr6 = owner.bonus2;
				int px6 = (int)posX;
				int py6 = (int)posY;
				int halfSize6 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr6.placeAt(px6 - halfSize6, py6 - halfSize6, px6 + halfSize6, py6 + halfSize6);
				spr6.drawable.draw(canvas);
			
				break;
		
			case 7:
						
				ScaledSprite spr7 = owner.bonus3;
				int px7 = (int)posX;
				int py7 = (int)posY;
				int halfSize7 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr7.placeAt(px7 - halfSize7, py7 - halfSize7, px7 + halfSize7, py7 + halfSize7);
				spr7.drawable.draw(canvas);
			
				break;	
				
			case 10: // wasp
							
				// The animation object is shared by every wasp, so its bounds are overwritten just
				// before each draw. setBounds and draw must stay paired for each sprite.
				BeeAnimation anim = BeeScene.waspAnim;
				int ipx = (int)posX;
				int ipy = (int)posY;
				
				int wid;
				int hgt;
				
				float scale = 1f;
				
				if (anim instanceof BeeAnimation)
				{
					wid = (int)(anim.halfWidth * scale);
					hgt = (int)(anim.halfHeight * scale);
				}
				else
				{
					wid = (int)((0.5f * BeeScene.unitSize) * scale);
					hgt = (int)((0.5f * BeeScene.unitSize) * scale);
				}
				
				// The bounds span halfWidth and halfHeight around the centre, and alpha has no
				// effect on them.
				anim.setBounds(ipx - wid,
											ipy - hgt,
											ipx + wid,
											ipy + hgt);
			
				anim.draw(canvas);
				break;
				
			case 11: // bumblebee
				
				// Same shared-bounds pattern as the wasp, using the bumblebee animation.
				BeeAnimation anim2 = BeeScene.bumblebeeAnim;
				int ipx2 = (int)posX;
				int ipy2 = (int)posY;
				int wid2;
				int hgt2;
				float scale2 = 1f;
								
				if (anim2 instanceof BeeAnimation)
				{
					wid2 = (int)(anim2.halfWidth * scale2);
					hgt2 = (int)(anim2.halfHeight * scale2);
				}
				else
				{
					wid2 = (int)((0.5f * BeeScene.unitSize) * scale2);
					hgt2 = (int)((0.5f * BeeScene.unitSize) * scale2);
				}
				
				anim2.setBounds(ipx2 - wid2,
						ipy2 - hgt2,
						ipx2 + wid2,
						ipy2 + hgt2);
			
				anim2.draw(canvas);
			
				break;
				
			case 12: // butterfly
				
				// Butterflies use the shared butterAnim, which is resized here for this sprite
				// only until the next setBounds.
				BeeAnimation anim3 = BeeScene.butterAnim;
				int ipx3 = (int)posX;
				int ipy3 = (int)posY;
				int wid3;
				int hgt3;
				float scale3 = 1f;
								
				if (anim3 instanceof BeeAnimation)
				{
					wid3 = (int)(anim3.halfWidth * scale3);
					hgt3 = (int)(anim3.halfHeight * scale3);
				}
				else
				{
					wid3 = (int)((0.5f * BeeScene.unitSize) * scale3);
					hgt3 = (int)((0.5f * BeeScene.unitSize) * scale3);
				}
				
				anim3.setBounds(ipx3 - wid3,
						ipy3 - hgt3,
						ipx3 + wid3,
						ipy3 + hgt3);
			
				anim3.draw(canvas);
			
				break;
				
			case 13: // sparrow
				
				// Sparrows draw with the shared sparrow animation, and each sprite positions it at
				// its own centre.
				BeeAnimation anim4 = BeeScene.sparrowAnim;
				int ipx4 = (int)posX;
				int ipy4 = (int)posY;
				int wid4;
				int hgt4;
				float scale4 = 1f;
								
				if (anim4 instanceof BeeAnimation)
				{
					wid4 = (int)(anim4.halfWidth * scale4);
					hgt4 = (int)(anim4.halfHeight * scale4);
				}
				else
				{
					wid4 = (int)((0.5f * BeeScene.unitSize) * scale4);
					hgt4 = (int)((0.5f * BeeScene.unitSize) * scale4);
				}
				
				anim4.setBounds(ipx4 - wid4,
						ipy4 - hgt4,
						ipx4 + wid4,
						ipy4 + hgt4);
			
				anim4.draw(canvas);
			
				break;
				
			case 14: // dragonfly
				
				// Dragonflies draw at their current position whether they are dashing or pausing;
				// only their movement depends on the phase.
				BeeAnimation anim5 = BeeScene.dragonflyAnim;
				int ipx5 = (int)posX;
				int ipy5 = (int)posY;
				int wid5;
				int hgt5;
				float scale5 = 1f;
								
				if (anim5 instanceof BeeAnimation)
				{
					wid5 = (int)(anim5.halfWidth * scale5);
					hgt5 = (int)(anim5.halfHeight * scale5);
				}
				else
				{
					wid5 = (int)((0.5f * BeeScene.unitSize) * scale5);
					hgt5 = (int)((0.5f * BeeScene.unitSize) * scale5);
				}
				
				anim5.setBounds(ipx5 - wid5,
						ipy5 - hgt5,
						ipx5 + wid5,
						ipy5 + hgt5);
			
				anim5.draw(canvas);
			
				break;
				
				
		}
	
	}
}
