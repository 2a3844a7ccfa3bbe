/*
 * Runs the scrolling field of pickups and enemies: a fixed pool of 128 SceneSprite slots is filled
 * one level cell at a time through spawnSprite, then moved and hit-tested against the bee in
 * update, and painted in draw. A slot counts as free once its posX has reached offscreenLimit.
 * spawnSprite claims a free slot at offscreenX, and update pushes it rightward until it passes
 * that limit again. update also raises tickReady for one call each time spawnInterval is exceeded.
 * It awards score, subtracts lives and plays sounds through static state held in other classes,
 * while the five enemy animations are statics shared by every sprite of a type.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public final class BeeScene
{
	/**
	 * Shared generator used by spawnSprite to pick a sprite's size scale and its flower or bonus
	 * variant.
	 */
	public static Random random;
	
	/**
	 * Speed factors that spawnSprite multiplies with baseSpeed to get each sprite's speedX and
	 * speedY, so 'W' gives 0.55 * 1.3 = 0.715. They are mutable statics, so any later assignment
	 * affects every scene.
	 */
	public static float baseSpeed;
	public static float speedMultiplier;
	public static float dropSpeed;
	public static float slowSpeed;
	public static float laneHeightRatio;
	public static float fastSpeed;
	public static float fullSpeed;
	public static float wobbleSpeed;
	public static float wobbleFactor;
	public static float glideSpeed;
	public static float dashSpeed;
	public static float zigzagSpeed;
	public static float hoverSpeed;
	public static float sideDriftSpeed;
	public static float tinyDrift;
	public static float boostFactor;
	public static float dashBoost;
	public static float pauseRatio;
	public static float pauseFactor;
	/**
	 * Dragonfly phase lengths, in the same units as delta, that update compares the growing timers
	 * against.
	 */
	public static float maxPauseTime;
	public static float maxDashTime;
	
	/**
	 * Side of a flower or bonus in pixels, set by the constructor to 7.5% of screen width (75 on a
	 * 1000-pixel screen). Half of it is also the margin butterflies and dragonflies keep from minY
	 * and maxY.
	 */
	public static int unitSize;
		
	/**
	 * Accumulated delta after which update raises tickReady; it stays zero until a BeeScene is
	 * constructed.
	 */
	public static float spawnInterval;
			
	static
	{
		random = new Random();
		
		baseSpeed = 0.55f;
		speedMultiplier = 1.3f;
		dropSpeed = 0.1f;
		slowSpeed = 0.4f;
		laneHeightRatio = 0.45f;
		fastSpeed = 0.9f;
		fullSpeed = 1.0f;
		wobbleSpeed = 0.3f;
		wobbleFactor = 0.9f;
		glideSpeed = 0.5f;
		dashSpeed = 0.4f;
		zigzagSpeed = 0.8f;
		hoverSpeed = 0.2f;
		sideDriftSpeed = 0.1f;
		tinyDrift = 0.05f;
		boostFactor = 1.1f;
		dashBoost = 1.3f;
		pauseRatio = 0.3f;
		pauseFactor = 0.9f;
		maxPauseTime = 115f;
		maxDashTime = 135f;
	
		spawnInterval = 0f;
	}
	
	
	/**
	 * Screen fractions: sizeTiny sets unitSize from the width, and sizeSmall sets the bumblebee
	 * edge margin from the height.
	 */
	private final float sizeTiny = 0.075f;
	private final float sizeSmall = 0.5f;
	private final float sizeMedium = 0.2f;
	private final float sizeLarge = 0.18f;
	private final float sizeXLarge = 0.17f;
	private final float sizeHuge = 0.125f;	
	
	public final int maxSprites = 128;
	SceneSprite[] sprites = null;
	
	/**
	 * Spawn point and recycle limit, half a screen width left and right of the visible area (-500
	 * and 1500 for width 1000). They are statics, reset by each constructor.
	 */
	private static float offscreenX = 0f;
	private static float offscreenLimit = 0f;
	
	/**
	 * Delta accumulated since tickReady was last raised.
	 */
	float elapsedTime;
	int spriteCount = 0;
	/**
	 * Extra rightward speed added to bumblebees, butterflies, sparrows and moving dragonflies;
	 * setWindSpeed keeps it from going negative.
	 */
	private float windSpeed = 0f;
	
	ScaledSprite flower1;
	ScaledSprite flower2;
	ScaledSprite flower3;
	ScaledSprite bonus1;
	ScaledSprite bonus2;
	ScaledSprite bonus3;
	
	Context context;
	
	/**
	 * True only for the update call in which elapsedTime passed spawnInterval.
	 */
	public boolean tickReady;
	
	
	/**
	 * Shared by every sprite of a type, so all wasps show the same frame; each BeeScene
	 * construction replaces them.
	 */
	static BeeAnimation waspAnim;
	static BeeAnimation bumblebeeAnim;
	static BeeAnimation sparrowAnim;
	static BeeAnimation dragonflyAnim;
	static BeeAnimation butterAnim;
	
	/**
	 * Scales the input by 0.01 and clamps it at zero from below, so 50 gives 0.5 and -10 gives 0.
	 */
	public final void setWindSpeed(float speed)
	{
		windSpeed = 0.01f * speed;
		if (windSpeed < 0f) { windSpeed = 0f; }
	}
	
	
	/**
	 * Loads bitmaps, builds the looping two-frame animations and fills the pool. It reads the
	 * screen size from BeeDroidStartActivity, so those values must already be set.
	 */
	public BeeScene(Context context)
	{
		this.context = context;
		elapsedTime = 0f;
		// One tenth of the screen height, the same spacing as one level row (80 for an 800-pixel
		// screen).
		spawnInterval = BeeDroidStartActivity.screenHeight * 0.1f;
		
		offscreenX = -BeeDroidStartActivity.screenWidth * 0.5f;
		offscreenLimit = BeeDroidStartActivity.screenWidth * 1.5f;
		
		flower1 = new ScaledSprite(BitmapCache.getBitmap(context, R.drawable.flower1));
		flower2 = new ScaledSprite(BitmapCache.getBitmap(context, R.drawable.flower2));
		flower3 = new ScaledSprite(BitmapCache.getBitmap(context, R.drawable.flower3));
					
		waspAnim = new BeeAnimation(context);
		// Each frame is added with 100 as its time value; the last argument is derived from a
		// fraction of screen height, 12.5% for the wasp.
		waspAnim.addTimedFrame(R.drawable.wasp_1, 100, (int)(BeeDroidStartActivity.screenHeight * 0.125f));
		waspAnim.addTimedFrame(R.drawable.wasp_2, 100, (int)(BeeDroidStartActivity.screenHeight * 0.125f));
		BeeAnimation.noop();
		waspAnim.setOneShot(false);
		waspAnim.start();
		
		bumblebeeAnim = new BeeAnimation(context);
		bumblebeeAnim.addTimedFrame(R.drawable.bumblebee_1, 100, (int)(BeeDroidStartActivity.screenHeight * 0.5f));
		bumblebeeAnim.addTimedFrame(R.drawable.bumblebee_2, 100, (int)(BeeDroidStartActivity.screenHeight * 0.5f));
		BeeAnimation.noop();
		bumblebeeAnim.setOneShot(false);
		bumblebeeAnim.start();
		
		dragonflyAnim = new BeeAnimation(context);
		dragonflyAnim.addTimedFrame(R.drawable.dragonfly_1, 100, (int)(BeeDroidStartActivity.screenHeight * 0.2f));
		dragonflyAnim.addTimedFrame(R.drawable.dragonfly_2, 100, (int)(BeeDroidStartActivity.screenHeight * 0.2f));
		BeeAnimation.noop();
		dragonflyAnim.setOneShot(false);
		dragonflyAnim.start();
		
		sparrowAnim = new BeeAnimation(context);
		sparrowAnim.addTimedFrame(R.drawable.sparrow_1, 100, (int)(BeeDroidStartActivity.screenHeight * 0.18f));
		sparrowAnim.addTimedFrame(R.drawable.sparrow_2, 100, (int)(BeeDroidStartActivity.screenHeight * 0.18f));
		BeeAnimation.noop();
		sparrowAnim.setOneShot(false);
		sparrowAnim.start();
		
		butterAnim = new BeeAnimation(context);
		butterAnim.addTimedFrame(R.drawable.butter_1, 100, (int)(BeeDroidStartActivity.screenHeight * 0.17f));
		butterAnim.addTimedFrame(R.drawable.butter_2, 100, (int)(BeeDroidStartActivity.screenHeight * 0.17f));
		BeeAnimation.noop();
		butterAnim.setOneShot(false);
		butterAnim.start();
	
		bonus1 = new ScaledSprite(BitmapCache.getBitmap(context, R.drawable.bonus1));
		bonus2 = new ScaledSprite(BitmapCache.getBitmap(context, R.drawable.bonus2));
		bonus3 = new ScaledSprite(BitmapCache.getBitmap(context, R.drawable.bonus3));
		
		unitSize = (int)(BeeDroidStartActivity.screenWidth * sizeTiny);
		elapsedTime = 0f;
		
		sprites = new SceneSprite[128];
		spriteCount = 0;
		
		// Each slot starts at posX = offscreenLimit, which spawnSprite treats as free, and with
		// type 0, which update skips.
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new SceneSprite(this, offscreenLimit);
			spriteCount++;
		}
		
	}
	
	
	/**
	 * Advances every active sprite by delta, tests it against the bee's position, and applies the
	 * pickup or the damage. It then shrinks collected items and steps each shared animation once.
	 */
	public final void update(float delta, Bee bee)
	{			
		elapsedTime += delta;
		
		// The accumulator resets to zero instead of subtracting the interval, so time beyond
		// spawnInterval is dropped. With an interval of 80 and steps of 30, tickReady fires on
		// every third update.
		if (elapsedTime > spawnInterval)
		{
			elapsedTime = 0f;
			tickReady = true;
		}
		else
		{
			tickReady = false;
		}
	
		for (int i = 0; i < spriteCount; i++)
		{		
			SceneSprite spr = sprites[i];
			
			// Unclaimed slots and sprites already past the recycle limit are neither moved nor
			// hit-tested.
			if (spr.type == 0) { continue; }
			if (spr.posX > offscreenLimit) { continue; }
			
			switch (spr.type)
			{
				// Flowers and bonuses drift right at their own speed; wind does not affect them.
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
				
					spr.posX += spr.speedX * delta;				
					break;
					
				// Wasps also ignore wind and move in a straight horizontal line.
				case 10: // wasp
				
					spr.posX += spr.speedX * delta;				
					
					break;
						
					
				case 11: // bumblebee
				
					spr.posX += (spr.speedX + spr.owner.windSpeed) * delta;
					spr.posY += spr.speedY * delta;
					
					// Half of this, a quarter of the screen height, is the margin kept from the
					// top and bottom edges.
					final float bumblebeeHeight = BeeDroidStartActivity.screenHeight * sizeSmall;
					
					// At an edge, a bouncing bumblebee turns away. A non-bouncing one sets speedY
					// to 0 and holds that height from then on, because nothing else restores its
					// vertical speed.
					if ((spr.posY + bumblebeeHeight * 0.5f) > BeeDroidStartActivity.screenHeight)
					{
						if  (spr.bounces == true)
						{
							spr.speedY = -Math.abs(spr.speedY);						
						} 
						else
						{	
							spr.speedY = 0f;
						}
					}
					
					if ((spr.posY - bumblebeeHeight * 0.5f) < 0)
					{
						if (spr.bounces == true)
						{
							spr.speedY = Math.abs(spr.speedY);
						}
						else
						{
							spr.speedY = 0f;
						}			
											
					}
										
					break;
				
				case 12: // butterfly
					
					spr.posX += (spr.speedX + spr.owner.windSpeed) * delta;
					spr.posY += spr.speedY * delta;
					
					// Turns back into the band between minY and maxY that spawnSprite set, keeping
					// half a unit clear of each bound.
					if ((spr.posY + unitSize * 0.5f) > spr.maxY)
					{
						spr.speedY = -Math.abs(spr.speedY);						
					}
					
					if ((spr.posY - unitSize * 0.5f) < spr.minY)
					{
						spr.speedY = Math.abs(spr.speedY);						
					}				
					break;
					
				case 13: // sparrow
				
					// Sparrows home in vertically on the bee, and the step is capped at the
					// remaining distance so they land on the bee's height instead of overshooting.
					// With speedY 0.2 and delta 16 the step is 3.2; with dy = 2 it becomes 2.
					float dy = bee.positionY - spr.posY;
					
					float step = spr.speedY * delta;
					
					if (step >  Math.abs(dy))
					{
						step = Math.abs(dy);
					}
					
					if (dy < 0f) 
					{ 
						spr.posY -= step;	
					}
					else
					{
						spr.posY += step;
					}
				
					spr.posX += (spr.speedX + spr.owner.windSpeed) * delta;
					
					break;
				
				case 14: // dragonfly
				
					// alternates between moving and hovering in place
					if (spr.dashTimer > 0f) { spr.dashTimer += delta; }
					if (spr.pauseTimer > 0f) { spr.pauseTimer += delta; }
					// The sprite moves only while dashTimer is above zero. After maxDashTime it
					// switches to the still phase, and after maxPauseTime back to moving. Timers
					// restart at 0.1, not 0, so the > 0 checks keep them counting.
					if (spr.dashTimer > BeeScene.maxDashTime) { spr.dashTimer = 0f; spr.pauseTimer = 0.1f; }
					if (spr.pauseTimer > BeeScene.maxPauseTime) { spr.dashTimer = 0.1f; spr.pauseTimer = 0f; }
				
					// While the dragonfly pauses, only its timers advance, so it keeps both its x
					// and its y.
					if (spr.dashTimer > 0)
					{
						spr.posX += (spr.speedX + spr.owner.windSpeed) * delta;
						spr.posY += spr.speedY * delta;
						
						if ((spr.posY + unitSize * 0.5f) > spr.maxY)
						{
							spr.speedY = -Math.abs(spr.speedY);						
						}
						
						if ((spr.posY - unitSize * 0.5f) < spr.minY)
						{
							spr.speedY = Math.abs(spr.speedY);						
						}				
					}
					
					break;
			}
			
			// The hit box is a square with half-side extents around the sprite. Pickups use a full
			// unitSize, twice their drawn half-size at alpha 1, and enemies use the animation's
			// halfWidth on both axes.
			float extents = 0, minX, maxX, minY, maxY;
			switch (spr.type)
			{
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
					extents = unitSize;
					break;
				
				case 10:
					extents = waspAnim.halfWidth;
					break;
					
				case 11:
					extents =  bumblebeeAnim.halfWidth;
					break;	
					
				case 12:
					extents =  butterAnim.halfWidth;
					break;	
					
				case 13:
					extents =  sparrowAnim.halfWidth;
					break;	
					
				case 14:
					extents =  dragonflyAnim.halfWidth;
					break;		
			}
			
			minX = spr.posX - extents;
			maxX = spr.posX + extents;
			
			boolean collided = false;
			
			// The bee is treated as a single point, and the strict comparisons mean touching an
			// edge is not a hit.
			if (bee.positionX > minX && bee.positionX < maxX)
			{
				minY = spr.posY - extents;
				maxY = spr.posY + extents;
				
				
				if (minY < bee.positionY && maxY > bee.positionY)
				{
					collided = true;
				}
			}
			
			if (collided == true)
			{
				// Score is given only while collected is false, and that flag is set further down.
				// So each flower scores 50 and each bonus 1000 at most once, the same values
				// LevelLoader.totalScore counts.
				if (spr.collected == false)
				{
					boolean flower = false;
					if (spr.type == 1) { flower = true; }
					if (spr.type == 2) { flower = true; }
					if (spr.type == 3) { flower = true; }
					
					if (flower) 
					{ 
						if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.flowerSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.flowerSound ); }
						HighscoreTable.lastScore += 50;
					}
					else
					{
						boolean bonus = false;
						if (spr.type == 5) { bonus = true; }
						if (spr.type == 6) { bonus = true; }
						if (spr.type == 7) { bonus = true; }
						
						if (bonus) 
						{ 
							if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.bonusSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.bonusSound); }
							HighscoreTable.lastScore += 1000;
						}
					}
				}
				
				// An enemy costs a life only when the bee is not stunned, and stun() follows at
				// once, so continued overlap does not subtract again while isStunned() stays true.
				// The game-over sound plays when lives drop to zero or below.
				if (spr.type == 10)
				{
					if (bee.isStunned() == false)
					{
						if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.hurtSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.hurtSound); }
						HudRenderer.lives--;
						bee.stun();
						bee.flash();
						if (HudRenderer.lives <= 0 && BeeDroidStartActivity.sfxMuted == false && GameplayScene.gameOverSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.gameOverSound); }
					}
				}
				
				if (spr.type == 11)
				{
					if (bee.isStunned() == false)
					{
						if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.hurtSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.hurtSound); }
						HudRenderer.lives--;
						bee.stun();
						bee.flash();
						if (HudRenderer.lives <= 0 && BeeDroidStartActivity.sfxMuted == false && GameplayScene.gameOverSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.gameOverSound); }
					}
				}
					
				if (spr.type == 12)
				{
					if (bee.isStunned() == false)
					{
						if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.hurtSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.hurtSound); }
						HudRenderer.lives--;
						bee.stun();
						bee.flash();
						if (HudRenderer.lives <= 0 && BeeDroidStartActivity.sfxMuted == false && GameplayScene.gameOverSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.gameOverSound); }
					}

				}
				
				if (spr.type == 13)
				{
					if (bee.isStunned() == false)
					{
						if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.hurtSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.hurtSound); }
						HudRenderer.lives--;
						bee.stun();
						bee.flash();
						if (HudRenderer.lives <= 0 && BeeDroidStartActivity.sfxMuted == false && GameplayScene.gameOverSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.gameOverSound); }
					}
				}
				
				if (spr.type == 14)
				{
					if (bee.isStunned() == false)
					{
						if (BeeDroidStartActivity.sfxMuted == false && GameplayScene.hurtSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.hurtSound); }
						HudRenderer.lives--;
						bee.stun();
						bee.flash();
						if (HudRenderer.lives <= 0 && BeeDroidStartActivity.sfxMuted == false && GameplayScene.gameOverSound != null) { BeeDroidStartActivity.instance.soundManager.play(GameplayScene.gameOverSound); }
					}
				}		
				
				// Only pickups are marked collected; enemies stay live and can hit again once
				// isStunned() returns false.
				if (spr.collected == false)
				{
					if (spr.type != 10 && spr.type != 11 && spr.type != 13 && spr.type != 12 && spr.type != 14 ) { spr.collected = true; }
				}
			}
			
			// Collected pickups shrink, because SceneSprite scales their size by alpha. With delta
			// 16, alpha falls 0.16 per update and is clamped to 0 on the seventh; the sprite keeps
			// moving until it passes offscreenLimit.
			if (spr.collected)
			{
				if (spr.alpha > 0.0f)
				{
					spr.alpha -= 0.01f * delta;
					if (spr.alpha < 0.0f) { spr.alpha = 0.0f; }
				}
			}
		}
		
		// Each animation is stepped once per update, however many sprites use it.
		waspAnim.advanceFrame();
		sparrowAnim.advanceFrame();
		bumblebeeAnim.advanceFrame();
		butterAnim.advanceFrame();
		dragonflyAnim.advanceFrame();
	}
	

	/**
	 * Turns one level cell into a sprite in the given row, where '.' means empty. It takes the
	 * first pool slot whose posX has reached offscreenLimit; if no slot is free, the cell is
	 * dropped.
	 */
	public final void spawnSprite(int row, char ch)
	{	
		if (ch == '.') { return; }
		
		// Rows are a tenth of the screen apart, so row 3 on an 800-pixel screen spawns at y = 240.
		float rowHeight = BeeDroidStartActivity.screenHeight * 0.1f;
		float y = rowHeight * row;
		
		
		SceneSprite spr = null;
		
		for (int i = 0; i < sprites.length; i++)
		{
			if (sprites[i].posX >= offscreenLimit)
			{
				spr = sprites[i];				
				// Resets type, position, speedX, alpha and the collected flag. Fields such as
				// minY, maxY, bounces and speedY are set only by the branches below that use them.
				spr.type = 0;	
				spr.posX = offscreenX;
				spr.speedX = baseSpeed;
				spr.posY = random.nextFloat() * BeeDroidStartActivity.screenWidth;
				if (spr.posY > BeeDroidStartActivity.screenHeight) { spr.posY = BeeDroidStartActivity.screenHeight - unitSize; }
				spr.collected = false;
				spr.alpha = 1.0f;
				spr.posY = y;
				break;
			}
		}
		
		if (spr == null) return;
		
		// alp picks one of two size scales, and v picks one of three pickup variants.
		int alp = random.nextInt(2);
		int v = random.nextInt(3);
		
		if (ch == 'w')
		{ 
			spr.type = 10;
			float[] scales = { 0.9f, 1.0f};
			spr.alpha = scales[alp];
		}
		
		// 'W' is a faster wasp, at 0.55 * 1.3 = 0.715 instead of 0.55.
		if (ch == 'W')
		{ 
			spr.type = 10;
			float[] scales = { 0.9f, 1.0f};
			spr.alpha = scales[alp];
			spr.speedX = baseSpeed * speedMultiplier;
		}
				
		// 'x' makes a flower of kind 1-3 at scale 0.9 or 1.0, and 'X' makes a bonus of kind 5-7
		// drawn larger at 1.1 or 1.2.
		if (ch == 'x') 
		{ 
			float[] scales = { 0.9f, 1.0f};
			spr.alpha = scales[alp];
			if (v == 0) { spr.type = 1; }
			if (v == 1) { spr.type = 2; }
			if (v == 2) { spr.type = 3; }
		}
		
		if (ch == 'X') 
		{ 
			float[] scales = { 1.1f, 1.2f};
			spr.alpha = scales[alp];
			if (v == 0) { spr.type = 5; }
			if (v == 1) { spr.type = 6; }
			if (v == 2) { spr.type = 7; }
		}
		
		// 'u', 'd' and 'p' make bumblebees that move up, down, or down with bouncing, at speedX
		// 0.22 and a vertical speed of 0.55. The capital forms are slower: 'U' moves 0.099 across
		// and 0.2475 up.
		if (ch == 'u')
		{
			spr.speedX = baseSpeed * slowSpeed;
			spr.type = 11;
			spr.speedY = -baseSpeed;
			spr.bounces = false;
		}
		
		if (ch == 'U')
		{
			spr.type = 11;
			spr.speedX = baseSpeed * slowSpeed * laneHeightRatio;
			spr.speedY = -baseSpeed * laneHeightRatio;
			spr.bounces = false;
		}
	
		if (ch == 'd')
		{
			spr.speedX = baseSpeed * slowSpeed;
			spr.type = 11;
			spr.speedY = baseSpeed;
			spr.bounces = false;
		}
		
		if (ch == 'D')
		{
			spr.type = 11;
			spr.speedX = baseSpeed * slowSpeed * laneHeightRatio;
			spr.speedY = dropSpeed * laneHeightRatio;
			spr.bounces = false;
		}
	
		if (ch == 'p')
		{
			spr.speedX = baseSpeed * slowSpeed;
			spr.type = 11;
			spr.speedY = baseSpeed;
			spr.bounces = true;
		}
				
		if (ch == 'P')
		{
			spr.type = 11; 
			spr.speedX = baseSpeed * slowSpeed * laneHeightRatio;
			spr.speedY = dropSpeed * laneHeightRatio;	
			spr.bounces = true;
		}
		
		// 'B' and 'V' let butterflies roam the full screen height, while 'b' and 'v' confine them
		// to a band two rows above and below the spawn row, clamped to the screen. Row 1 with
		// rowHeight 80 gives minY 0 and maxY 240.
		if (ch == 'B')
		{
			spr.type = 12; 
			spr.speedX = baseSpeed * fullSpeed * fastSpeed;
			spr.speedY = wobbleSpeed * wobbleFactor;	
			spr.minY = 0;
			spr.maxY = BeeDroidStartActivity.screenHeight;
		}
		
		if (ch == 'V')
		{
			spr.type = 12; 
			spr.speedX = baseSpeed * fullSpeed;
			spr.speedY = wobbleSpeed;	
			spr.minY = 0;
			spr.maxY = BeeDroidStartActivity.screenHeight;
		}
		
		if (ch == 'b')
		{
			spr.type = 12; 
			spr.speedX = baseSpeed * fullSpeed * fastSpeed;
			spr.speedY = wobbleSpeed * wobbleFactor;	
			spr.minY = spr.posY - rowHeight * 2;
			spr.maxY = spr.posY + rowHeight * 2;
			if (spr.minY < 0f) { spr.minY = 0f; }
			if (spr.maxY > BeeDroidStartActivity.screenHeight) { spr.maxY = BeeDroidStartActivity.screenHeight; }
		}
		
		if (ch == 'v')
		{
			spr.type = 12; 
			spr.speedX = baseSpeed * fullSpeed;
			spr.speedY = wobbleSpeed;	
			spr.minY = spr.posY - rowHeight * 2;
			spr.maxY = spr.posY + rowHeight * 2;
			if (spr.minY < 0f) { spr.minY = 0f; }
			if (spr.maxY > BeeDroidStartActivity.screenHeight) { spr.maxY = BeeDroidStartActivity.screenHeight; }
		}
		
		// 'S', 's' and 'z' trade the sparrow's horizontal speed against its vertical tracking
		// speed, from 0.275 with 0.2 to 0.44 with 0.05.
		if (ch == 'S')
		{
			spr.type = 13; 
			spr.speedX = baseSpeed * glideSpeed;
			spr.speedY = hoverSpeed;
		}
		
		if (ch == 's')
		{
			spr.type = 13; 
			spr.speedX = baseSpeed * dashSpeed;
			spr.speedY = sideDriftSpeed;
		}
		
		if (ch == 'z')
		{
			spr.type = 13; 
			spr.speedX = baseSpeed * zigzagSpeed;
			spr.speedY = tinyDrift;
		}
				
		// Dragonflies start in the moving phase because dashTimer is set to 0.1. 'J' and 'k' span
		// the full height, 'j' and 'K' a two-row band, and the capitals move faster ('J' at 0.55 *
		// 1.3 * 1.1 = 0.7865).
		if (ch == 'J')
		{
			spr.type = 14; 
			spr.speedX = baseSpeed * dashBoost * boostFactor;	
			spr.speedY = pauseRatio * pauseFactor;
			spr.minY = 0f;
			spr.maxY = BeeDroidStartActivity.screenHeight;
			spr.pauseTimer = spr.dashTimer;
			spr.dashTimer = 0.1f;
		}
		
		if (ch == 'j')
		{
			spr.type = 14; 
			spr.speedX = baseSpeed * dashBoost;	
			spr.speedY = pauseRatio;
			spr.minY = spr.posY - rowHeight * 2;
			spr.maxY = spr.posY + rowHeight * 2;
			if (spr.minY < 0f) { spr.minY = 0f; }
			if (spr.maxY > BeeDroidStartActivity.screenHeight) { spr.maxY = BeeDroidStartActivity.screenHeight; }
			spr.pauseTimer = spr.dashTimer;
			spr.dashTimer = 0.1f;
		}
		
		if (ch == 'K')
		{
			spr.type = 14; 
			spr.speedX = baseSpeed * dashBoost * boostFactor;	
			spr.speedY = pauseRatio * pauseFactor;
			spr.minY = spr.posY - rowHeight * 2;
			spr.maxY = spr.posY + rowHeight * 2;
			if (spr.minY < 0f) { spr.minY = 0f; }
			if (spr.maxY > BeeDroidStartActivity.screenHeight) { spr.maxY = BeeDroidStartActivity.screenHeight; }
			spr.pauseTimer = spr.dashTimer;
			spr.dashTimer = 0.1f;
		}
		
		if (ch == 'k')
		{
			spr.type = 14; 
			spr.speedX = baseSpeed * dashBoost;	
			spr.speedY = pauseRatio;
			spr.minY = 0f;
			spr.maxY = BeeDroidStartActivity.screenHeight;
			spr.pauseTimer = spr.dashTimer;
			spr.dashTimer = 0.1f;
		}
	}
	
	public final void draw(Canvas canvas) 
	{		
		// flowers and bonuses first, enemies on top
		for (int i = 0; i < spriteCount; i++)
		{		
			SceneSprite spr = sprites[i];
			// Types 10 to 14 are the enemies; every other slot, including unused type 0, goes
			// through the first pass, where SceneSprite.draw draws nothing for unknown types.
			if (spr.type == 10 || spr.type == 14 || spr.type == 13 || spr.type == 11 || spr.type == 12) 
			{ 
				continue; 
			}
			spr.draw(canvas);
		}				
	
		for (int i = 0; i < spriteCount; i++)
		{		
			SceneSprite spr = sprites[i];
			if (spr.type == 10 || spr.type == 14 || spr.type == 13 || spr.type == 11 || spr.type == 12) 
			{ 
				spr.draw(canvas);
			}
		}			
	}
}
