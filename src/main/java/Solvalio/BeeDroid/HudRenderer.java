/*
 * Draws the in-game heads-up display: a column of life icons, a centred line showing the score or
 * a win or game-over message, and a progress tracker. lives and won are public static, so other
 * code changes them directly, and each new HudRenderer resets them to 4 and false. resetCount()
 * must set the level's total before advance() moves the tracker item on each win, because the
 * fraction divides by total.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class HudRenderer {

	/**
	 * textFraction sizes the main text against the bee's base size, and hintFraction scales that
	 * again for the hint line.
	 */
	final private float scale = 0.05f, textFraction = 0.5f, hintFraction = 0.5f;
	private static float hudX = 10, hudY = 10;
	private int iconWidth, iconHeight, remaining, total, barWidth;
	private Drawable lifeIcon;
	private Paint winPaint, hintPaint;
	private SpriteLayout tracker;
	public static int lives;
	public static boolean won;
	String scoreText;
	
	
	public HudRenderer(Context context, Bee bee) {
		won = false;
		lives = 4;
		lifeIcon = BitmapCache.getDrawable(context, R.drawable.life);
		// Life icons are square, 5% of screenWidth, for example screenWidth = 800 gives 40 px icons at hudX = 40, hudY
		// = 20.
		iconWidth = (int)(BeeDroidStartActivity.screenWidth*scale);
		iconHeight = iconWidth;
		hudX = (float)iconWidth;
		hudY = (float)((int)(((float)iconHeight)*0.5f));
		
		winPaint = new Paint();
		winPaint.setAntiAlias(true);
		winPaint.setARGB(255, 0, 255, 0);
		winPaint.setStyle(Paint.Style.FILL);
		winPaint.setAntiAlias(true);
		// This later setARGB replaces the green set above, so the message text is opaque black;
		// the same holds for hintPaint.
		winPaint.setARGB(255, 0, 0, 0);
		winPaint.setFakeBoldText(true);
		winPaint.setTextSize(bee.getBaseSize() * textFraction);
		winPaint.setTextAlign(Paint.Align.CENTER);
		
		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setARGB(255, 0, 255, 0);
		hintPaint.setStyle(Paint.Style.FILL);
		hintPaint.setAntiAlias(true);
		hintPaint.setARGB(255, 0, 0, 0);
		hintPaint.setFakeBoldText(true);
		// The hint text is a quarter of the bee's base size: a base size of 80 gives 40 px main
		// text and 20 px hint text.
		hintPaint.setTextSize(bee.getBaseSize() * textFraction  * hintFraction);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		
		tracker = new SpriteLayout(context, BeeDroidStartActivity.screenWidth, BeeDroidStartActivity.screenHeight, true);
		barWidth = (int)(BeeDroidStartActivity.screenWidth*0.5f);
		// The bar is centred: a screenWidth of 800 gives a barWidth of 400 starting at x 200, and
		// the item frame is placed at 600, the bar's right end.
		tracker.addSlider((BeeDroidStartActivity.screenWidth - barWidth)/2, 0, barWidth, R.drawable.tracker2);
		tracker.addItemFrame(R.drawable.traveler2, (BeeDroidStartActivity.screenWidth - barWidth)/2 + barWidth);
	}

	final void resetCount(int nRemaining) { total = nRemaining; this.remaining = nRemaining; }

	public final void draw(Canvas canvas) {
		int x = (int)hudX, y = (int)hudY;
		// Icons stack downward from (hudX, hudY), one iconHeight apart, so 4 lives of 40 px fill y
		// 20 to 180.
		for(int n = 0; n < lives; n++) {
			lifeIcon.setBounds(x, y, x + iconWidth, y + iconHeight);
			lifeIcon.draw(canvas);
			y += iconHeight;
		}
		// A win is checked first, so it shows even if lives has reached 0.
		if(won) {
			canvas.drawText("You win!", BeeDroidStartActivity.screenWidth*0.5f, BeeDroidStartActivity.screenHeight*0.5f, winPaint);
			canvas.drawText("Tap the screen to continue...", BeeDroidStartActivity.screenWidth*0.5f, BeeDroidStartActivity.screenHeight*0.5f + winPaint.getTextSize() * 1.5f, hintPaint);
		} else if(lives == 0) {
			canvas.drawText("Game over", BeeDroidStartActivity.screenWidth*0.5f, BeeDroidStartActivity.screenHeight*0.5f, winPaint);
			canvas.drawText("Tap the screen to continue...", BeeDroidStartActivity.screenWidth*0.5f, BeeDroidStartActivity.screenHeight*0.5f + winPaint.getTextSize() * 1.5f, hintPaint);
		} else {
			// Otherwise the last score is shown truncated to an int, and the tracker is hidden in
			// practice mode.
			scoreText = Integer.toString((int)HighscoreTable.lastScore);
			canvas.drawText(scoreText, BeeDroidStartActivity.screenWidth*0.5f, BeeDroidStartActivity.screenHeight*0.5f, winPaint);
			if(!GameplayScene.practiceMode) tracker.draw(canvas);
		}
	}

	/**
	 * Only a win moves the tracker. For example, total 10 and remaining 9 give fraction 0.9. With
	 * screenWidth = 800 and barWidth 400, barLeft is 200 and the offset is 560.
	 */
	public final void advance(boolean win) {
		if(!win) return;
		remaining--;
		float fraction = (float)remaining/(float)total;
		SpriteItem item = tracker.findItem(50);
		if(item != null) {
			float barLeft = ((float)BeeDroidStartActivity.screenWidth - (float)barWidth)/2;
			item.sliderOffset = (int)((fraction*barWidth) + barLeft);
		}
		
	}
}
