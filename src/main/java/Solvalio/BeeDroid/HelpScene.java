/*
 * Shows a slideshow of five help images on a solid background through the GameSurface loop. Each
 * update() call picks the cached bitmap for the current frame, sizes it to keep its aspect ratio
 * and moves to the next frame. draw() then centres that image on the screen. Touches are ignored.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public final class HelpScene extends GameSurface {
	private BitmapDrawable image = null;
	private Context context;
	/**
	 * frame is the index of the image the next update() will show, and targetWidth and
	 * targetHeight hold the size worked out for it.
	 */
	private int frame, targetWidth, targetHeight;

	public HelpScene(SurfaceHolder holder, BaseActivity src) {
		super(holder, src, false);
		init(src);
	}

	@Override
	public final boolean onTouch(MotionEvent event) {
		return false;
	}

	@Override
	final void update(double dt) {
		// The image always spans 70% of screenWidth.
		targetWidth = (int)(BeeDroidStartActivity.screenWidth * 0.7f);
		
		// Frames cycle from 0 to 4, one help image each.
		if(frame >= 5) frame = 0;
		Bitmap inBitmap = null;
		if(frame == 0) inBitmap = BitmapCache.getBitmap(context, R.drawable.hlp1).bitmap;
		if(frame == 1) inBitmap = BitmapCache.getBitmap(context, R.drawable.hlp2).bitmap;
		if(frame == 2) inBitmap = BitmapCache.getBitmap(context, R.drawable.hlp3).bitmap;
		if(frame == 3) inBitmap = BitmapCache.getBitmap(context, R.drawable.hlp4).bitmap;
		if(frame == 4) inBitmap = BitmapCache.getBitmap(context, R.drawable.hlp5).bitmap;
		
		if(inBitmap != null) {
			// Height keeps the bitmap's aspect ratio: a 600 by 400 bitmap gives aspect 1.5, so a
			// targetWidth of 560 yields a targetHeight of 373.
			float aspect = (float)inBitmap.getWidth() / (float)inBitmap.getHeight();
			targetHeight = (int)((float)targetWidth/aspect);
			image = new BitmapDrawable(inBitmap);
			
		} else {
			image = null;
		}
				
		frame++;
	}
	
	@Override
	public final void init(Context src) {
		context = src;
		frame = 0;
	}

	@Override
	final void draw(Canvas canvas) {
		// Until the first update() there is no image, and nothing is drawn at all, not even the
		// background.
		if(image == null) return;
		canvas.drawRGB(0, 144, 255);
		// Centres the image on a screenWidth by screenHeight area.
		image.setBounds((BeeDroidStartActivity.screenWidth - targetWidth)/2, (BeeDroidStartActivity.screenHeight - targetHeight)/2, (BeeDroidStartActivity.screenWidth - targetWidth)/2 + targetWidth, (BeeDroidStartActivity.screenHeight - targetHeight)/2 + targetHeight);
		image.draw(canvas);
	}

}
