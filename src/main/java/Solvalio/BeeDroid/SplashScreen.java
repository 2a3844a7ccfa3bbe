/*
 * Shows up to three splash images in turn, each centred on white and fitted to the screen, and
 * then opens the game. loadStage picks the image for the current stage, computes its fitted size
 * and advances stage. draw calls loadStage again each time its frame counter passes 90. Once stage
 * passes the last image, loadStage calls SplashActivity.instance.openGame instead. update is
 * empty, so frame counting, not elapsed time, decides how long each image stays up.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;

final class SplashScreen extends GameSurface
{
	public SplashScreen(SurfaceHolder holder, BaseActivity activity)
	{
		super(holder, activity, false);
		init(activity);
		// Loads stage 0 right away, so the first image shows from the first frame.
		loadStage();
	}
	

	private void loadStage()
	{
		Bitmap drawOn = null;
		int referenceStage = 2;
		
		if(stage==0){
			drawOn = BitmapCache.getBitmap(this.context, R.drawable.uft).bitmap;}
		if(stage==1){
			drawOn = BitmapCache.getBitmap(this.context, R.drawable.splash).bitmap;}
		if(stage==2){
			drawOn = BitmapCache.getBitmap(this.context, R.drawable.splash2).bitmap;}
			
		// After the last image, stage stays at 3, and each later call opens the game again without
		// changing the drawable.
		if(stage == referenceStage +1){
			SplashActivity.instance.openGame();
		}
		else
		{
			if(drawOn != null){
				// fit the image into the screen keeping its aspect ratio;
				// the fitted size is kept in drawWidth/drawHeight
				int width = drawOn.getWidth();
				int height = drawOn.getHeight();
				int fitWidth = BeeDroidStartActivity.screenWidth;
				int fitHeight = BeeDroidStartActivity.screenHeight;
				float ratio = (float)width / (float)height;
				// With an 800x400 image on a 480x800 screen the ratio is 2, tmp is 240 and fits,
				// giving 480x240. With a 400x800 image on an 800x480 screen tmp is 1600, too tall,
				// so the width becomes 240.
				int tmp = (int) (fitWidth / ratio);
				if(tmp > fitHeight){
					fitWidth = (int) (fitHeight * ratio);
				}
				else fitHeight = tmp;
			
				// The Rect only carries the values: drawWidth receives the fitted width and drawHeight
				// the fitted height.
				Rect dst = new Rect(fitWidth, fitHeight, 0, 0);
				drawWidth = dst.left;
				drawHeight = dst.top;
				drawable = new BitmapDrawable(drawOn);
			}
			else drawable = null;
			this.stage = this.stage + 1;
		}
	
	}
	
	final void update(double seconds)
	{
		//not implemented
	}
	
	public final void init(Context context)
	{
		this.context = context;
		stage = 0;
		frameCount = 0;
	}
	
	final void draw(Canvas canvas)
	{		
		frameCount++;
		// switch to the next splash image every 90 frames
		if(frameCount > 90){
			frameCount = 0;
			loadStage();
		}

		if(drawable != null)
		{	            
			canvas.drawRGB(255, 255, 255);
	        // Centres the fitted image: a height of 240 on an 800 screen gives a top of 280 and a
	        // bottom of 520.
	        drawable.setBounds((BeeDroidStartActivity.screenWidth - drawWidth)/2, (BeeDroidStartActivity.screenHeight - drawHeight)/2, 
	        		(BeeDroidStartActivity.screenWidth - drawWidth)/2 + drawWidth, (BeeDroidStartActivity.screenHeight - drawHeight)/2 + drawHeight);
			drawable.draw(canvas);	
		}
				

	}
	
	private int frameCount, stage, drawWidth, drawHeight;
	private BitmapDrawable drawable = null;
	private Context context;
}
