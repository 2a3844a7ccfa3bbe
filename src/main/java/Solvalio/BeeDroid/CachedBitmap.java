package Solvalio.BeeDroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CachedBitmap
{
	CachedBitmap(Resources resources, int resId)
	{
		this.resId = resId;
		bitmap = BitmapFactory.decodeResource(resources, resId);		
	}
	
	/**
	 * Decodes at full size, scales with filtering, then recycles the full-size bitmap so only the
	 * scaled one stays. At the decoded size the scaled bitmap is the decoded one, which is kept.
	 */
	CachedBitmap(Resources resources, int resId, int w, int h)
	{
		this.resId = resId;
		bitmap = BitmapFactory.decodeResource(resources, resId);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaledBitmap != bitmap) bitmap.recycle();
		bitmap = scaledBitmap;
	}
	
	public Bitmap bitmap;
	public int resId;
}
