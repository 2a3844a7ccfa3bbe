/*
 * Wraps a CachedBitmap in a BitmapDrawable with no filtering. On the first placeAt whose area is
 * above 1024 pixels it replaces the source with a BitmapCache copy scaled to exactly the placed
 * size, so the bitmap matches its bounds.
 */
package Solvalio.BeeDroid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class ScaledSprite
{
	public ScaledSprite(CachedBitmap source){
		this.source = source;
		drawable = new BitmapDrawable(this.source.bitmap);		
		drawable.setAntiAlias(false);
		drawable.setDither(false);
		drawable.setFilterBitmap(false);
	}
	
	public final void placeAt(int left, int top, int right, int bottom){
		int w = right - left;
		int h = bottom - top;
		
		// The rescale check is done once, and the flag is cleared even when the sizes already
		// match. A 40x20 placement is 800 pixels, not above 1024, so it keeps the flag set and a
		// later placement is checked again.
		if(needsRescale && w*h > 16*64){
			needsRescale = false;
						
			Bitmap b = source.bitmap;
			int bw = b.getWidth();
			int bh = b.getHeight();			
			if(w != bw || h != bh){
				source = BitmapCache.getScaledBitmap(source.resId, w, h);
				drawable = new BitmapDrawable(source.bitmap);
				drawable.setAntiAlias(false);
				drawable.setDither(false);
				drawable.setFilterBitmap(false);
			}
		}
		
		drawable.setBounds(left, top, right, bottom);
	}
	
	public BitmapDrawable drawable;
	public CachedBitmap source;
	boolean needsRescale = true;
}
