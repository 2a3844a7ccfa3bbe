package Solvalio.BeeDroid;

import android.graphics.Canvas;

/**
 * One pooled scene object. Its type code selects the art and the behaviour in BeeScene; type 0
 * draws nothing.
 */
public final class SceneSprite 
{
	int type;
	public float posX;
	public float posY;
	float speedX;
	float speedY;
	float alpha;
	boolean collected;
	float pauseTimer;
	float dashTimer;
	float minY;
	float maxY;
	
	boolean bounces;
	
	final BeeScene owner;
	
	
	/**
	 * BeeScene passes offscreenLimit as x, so a new sprite counts as free.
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
		
			case 1:
				
				ScaledSprite  spr = owner.flower1;
				int px = (int)posX;
				int py = (int)posY;
				// Half-size scales with alpha, so bonuses spawned at 1.1 or 1.2 are larger and
				// fading pickups shrink. Example: unitSize 36 and alpha 1 give an 18 px half-size.
				int ddx = (int)(0.5f * BeeScene.unitSize * alpha);
				// The drawable is shared by every sprite of that type, so its bounds must be set
				// right before each draw.
				spr.placeAt(px - ddx, py - ddx, px + ddx, py + ddx);
				spr.drawable.draw(canvas);
			
				break;
			
			
			case 2:
							
				ScaledSprite spr2 = owner.flower2;
				int px2 = (int)posX;
				int py2 = (int)posY;
				int ddx2 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr2.placeAt(px2 - ddx2, py2 - ddx2, px2 + ddx2, py2 + ddx2);
				spr2.drawable.draw(canvas);
			
				break;
			
			case 3:
						
				ScaledSprite spr3 = owner.flower3;
				int px3 = (int)posX;
				int py3 = (int)posY;
				int ddx3 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr3.placeAt(px3 - ddx3, py3 - ddx3, px3 + ddx3, py3 + ddx3);
				spr3.drawable.draw(canvas);
			
				break;	
				
			case 5:
					
						
					ScaledSprite spr5 = owner.bonus1;
					int px5 = (int)posX;
					int py5 = (int)posY;
					int ddx5 = (int)(0.5f * BeeScene.unitSize * alpha);
					spr5.placeAt(px5 - ddx5, py5 - ddx5, px5 + ddx5, py5 + ddx5);
					spr5.drawable.draw(canvas);
				
					break;	
		
			case 6:
						
				ScaledSprite spr6 = owner.bonus2;
				int px6 = (int)posX;
				int py6 = (int)posY;
				int ddx6 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr6.placeAt(px6 - ddx6, py6 - ddx6, px6 + ddx6, py6 + ddx6);
				spr6.drawable.draw(canvas);
			
				break;
		
			case 7:
						
				ScaledSprite spr7 = owner.bonus3;
				int px7 = (int)posX;
				int py7 = (int)posY;
				int ddx7 = (int)(0.5f * BeeScene.unitSize * alpha);
				spr7.placeAt(px7 - ddx7, py7 - ddx7, px7 + ddx7, py7 + ddx7);
				spr7.drawable.draw(canvas);
			
				break;	
				
			case 10: // wasp
							
				BeeAnimation anm = BeeScene.waspAnim;
				int ipx = (int)posX;
				int ipy = (int)posY;
				
				int wid;
				int hgt;
				
				float sfct = 1f;
				
				if (anm instanceof BeeAnimation)
				{
					wid = (int)(anm.halfWidth * sfct);
					hgt = (int)(anm.halfHeight * sfct);
				}
				else
				{
					wid = (int)((0.5f * BeeScene.unitSize) * sfct);
					hgt = (int)((0.5f * BeeScene.unitSize) * sfct);
				}
				
				// The animation is shared; bounds centred on this sprite are set just before
				// drawing it.
				anm.setBounds(ipx - wid,
											ipy - hgt,
											ipx + wid,
											ipy + hgt);
			
				anm.draw(canvas);
				break;
				
			case 11: // bumblebee
				
				BeeAnimation anm2 = BeeScene.bumblebeeAnim;
				int ipx2 = (int)posX;
				int ipy2 = (int)posY;
				int wid2;
				int hgt2;
				float sfct2 = 1f;
								
				if (anm2 instanceof BeeAnimation)
				{
					wid2 = (int)(anm2.halfWidth * sfct2);
					hgt2 = (int)(anm2.halfHeight * sfct2);
				}
				else
				{
					wid2 = (int)((0.5f * BeeScene.unitSize) * sfct2);
					hgt2 = (int)((0.5f * BeeScene.unitSize) * sfct2);
				}
				
				anm2.setBounds(ipx2 - wid2,
						ipy2 - hgt2,
						ipx2 + wid2,
						ipy2 + hgt2);
			
				anm2.draw(canvas);
			
				break;
				
			case 12: // butterfly
				
				BeeAnimation anm3 = BeeScene.butterAnim;
				int ipx3 = (int)posX;
				int ipy3 = (int)posY;
				int wid3;
				int hgt3;
				float sfct3 = 1f;
								
				if (anm3 instanceof BeeAnimation)
				{
					wid3 = (int)(anm3.halfWidth * sfct3);
					hgt3 = (int)(anm3.halfHeight * sfct3);
				}
				else
				{
					wid3 = (int)((0.5f * BeeScene.unitSize) * sfct3);
					hgt3 = (int)((0.5f * BeeScene.unitSize) * sfct3);
				}
				
				anm3.setBounds(ipx3 - wid3,
						ipy3 - hgt3,
						ipx3 + wid3,
						ipy3 + hgt3);
			
				anm3.draw(canvas);
			
				break;
				
			case 13: // sparrow
				
				BeeAnimation anm4 = BeeScene.sparrowAnim;
				int ipx4 = (int)posX;
				int ipy4 = (int)posY;
				int wid4;
				int hgt4;
				float sfct4 = 1f;
								
				if (anm4 instanceof BeeAnimation)
				{
					wid4 = (int)(anm4.halfWidth * sfct4);
					hgt4 = (int)(anm4.halfHeight * sfct4);
				}
				else
				{
					wid4 = (int)((0.5f * BeeScene.unitSize) * sfct4);
					hgt4 = (int)((0.5f * BeeScene.unitSize) * sfct4);
				}
				
				anm4.setBounds(ipx4 - wid4,
						ipy4 - hgt4,
						ipx4 + wid4,
						ipy4 + hgt4);
			
				anm4.draw(canvas);
			
				break;
				
			case 14: // dragonfly
				
				BeeAnimation anm5 = BeeScene.dragonflyAnim;
				int ipx5 = (int)posX;
				int ipy5 = (int)posY;
				int wid5;
				int hgt5;
				float sfct5 = 1f;
								
				if (anm5 instanceof BeeAnimation)
				{
					wid5 = (int)(anm5.halfWidth * sfct5);
					hgt5 = (int)(anm5.halfHeight * sfct5);
				}
				else
				{
					wid5 = (int)((0.5f * BeeScene.unitSize) * sfct5);
					hgt5 = (int)((0.5f * BeeScene.unitSize) * sfct5);
				}
				
				anm5.setBounds(ipx5 - wid5,
						ipy5 - hgt5,
						ipx5 + wid5,
						ipy5 + hgt5);
			
				anm5.draw(canvas);
			
				break;
				
				
		}
	
	}
}
