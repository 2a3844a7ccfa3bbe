/*
 * Holds one positioned element of a SpriteLayout, with a list of frame drawables and one current
 * frame. The constructor adds the first frame, whose aspect ratio sets height from the given
 * width. Later frames reuse that size. Slider items get a second frame from addSliderFrame, which
 * also sets alpha and the thumb offset.
 */
package Solvalio.BeeDroid;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

final class SpriteItem
{
	public SpriteItem(SpriteLayout layout, int itemType, int positionX, int positionY,
			int width, int resourceId, int itemId, boolean visible)
	{
		this.owner = layout;
		frames = new ArrayList<BitmapDrawable>(2);
		this.visible = visible;
		type = itemType;
		
		this.width = width;
		this.height = 0;
		left = positionX;
		top = positionY;
		this.itemId = itemId;
		
		addFrame(resourceId);
		setFrame(0);
	}
	
	public final BitmapDrawable getDrawable()
	{
		return drawable;
	}
	
	public final void fillBounds(Rect bounds)
	{
		bounds.set(left, top, left+width, top+height);
	}
	
	public final int getFrameIndex()
	{
		return frameIndex;
	}
	
	public final boolean setFrame(int frameIndex)
	{
		// An index past the last frame is refused: it returns false and keeps the current frame.
		if(frameIndex > frames.size() - 1) return false;
		else
		{
			this.frameIndex = frameIndex;
			drawable = frames.get(this.frameIndex);
			return true;						
		}			
	}
	
	public final int addFrame(int resid)
	{
		Bitmap bitmap = BitmapCache.getBitmap(owner.context, resid).bitmap;
		float aspect = (float)bitmap.getWidth() / (float)bitmap.getHeight();
		if(height == 0){
			// Only the first frame sets height: width 100 with a 200x50 bitmap (aspect 4) gives
			// height 25.
			int newHeight = (int) ((float)width / aspect);
			height = newHeight;
		}
		
		// Clamps both sizes to at least one pixel, so width 1 with aspect 4, which gives height 0,
		// becomes 1.
		if(width <= 0) width = 1;
		if(height <= 0) height = 1;
		
		frames.add(new BitmapDrawable(bitmap));
		return frames.size() - 1;
	}
	
	public final int addSliderFrame(int resid, int thumbOffset)
	{
		// The assert runs only with assertions enabled; a height is set by the constructor's first
		// frame.
		assert(height != 0);
				
		Bitmap bitmap = BitmapCache.getBitmap(owner.context, resid).bitmap;
		
		frames.add(new BitmapDrawable(bitmap));
		this.alpha = 100;
		this.sliderOffset = thumbOffset;
		
		return frames.size() - 1;
	}
	
	public final BitmapDrawable getFrame(int frameIndex)
	{
		return frames.get(frameIndex);
	}
	
	int itemId;
	int type;
	int width, height;
	int left, top;
	BitmapDrawable drawable;
	private ArrayList<BitmapDrawable> frames;
	int frameIndex;
	boolean visible;
	final SpriteLayout owner;
	public int alpha, sliderOffset;
}
