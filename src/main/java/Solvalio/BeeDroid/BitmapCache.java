/*
 * Keeps process-wide caches of decoded resource bitmaps, size-specific scaled bitmaps and
 * drawables, all behind synchronized static methods that share the class lock. getBitmap and
 * getDrawable fill in the shared Resources from the first Context they receive. getScaledBitmap
 * reads that field without a Context, so setResources or an earlier getBitmap or getDrawable call
 * must have set it. clear recycles every cached bitmap and empties all three maps.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class BitmapCache
{
	static synchronized CachedBitmap getScaledBitmap(int resId, int w, int h){
		// Packs the resource id into the low 32 bits and ORs in h shifted by 32 and w shifted by
		// 48; for example resId 5, w 100, h 50 gives 5 | 50<<32 | 100<<48.
		long key = (resId & 0xFFFFFFFFL) | (long) h << 32 | (long) w << (2 * 24);
		
		CachedBitmap result = scaledCache.get(key);
		if(result == null){
			result = new CachedBitmap(resources, resId, w, h);
			scaledCache.put(key, result);
		}
		
		return result;
	}
	
	static synchronized CachedBitmap getBitmap(Context context, int resId)
	{
		CachedBitmap result = bitmapCache.get(resId);

		if(result == null)
		{
			if(resources == null) resources = context.getResources();
			result = new CachedBitmap(resources, resId);
			bitmapCache.put(resId, result);
		}
		
		return result;
	}
	
	static synchronized Drawable getDrawable(Context context, int resId)
	{
		Drawable result = drawableCache.get(resId);
		
		if(result == null)
		{
			if(resources == null) resources = context.getResources();
			result = resources.getDrawable(resId);
			drawableCache.put(resId, result);
		}
		
		return result;
	}
	
	static synchronized void clear()
	{
		drawableCache.clear();
		
		Collection<CachedBitmap> bitmaps = bitmapCache.values();
		Iterator<CachedBitmap> iter = bitmaps.iterator();
		while(iter.hasNext()){
			CachedBitmap b = iter.next();
			// After recycle the pixel memory is released, so any CachedBitmap a caller still holds
			// from before clear can no longer be drawn.
			b.bitmap.recycle();
		}
		bitmapCache.clear();
		
		bitmaps = scaledCache.values();
		iter = bitmaps.iterator();
		while(iter.hasNext()){
			CachedBitmap b = iter.next();
			b.bitmap.recycle();
		}
		scaledCache.clear();
	}
	
	static synchronized void setResources(Resources resources)
	{
		BitmapCache.resources = resources;
	}
	
	static Resources resources;
	private static HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
	private static HashMap<Integer, CachedBitmap> bitmapCache = new HashMap<Integer, CachedBitmap>();	
	private static HashMap<Long, CachedBitmap> scaledCache = new HashMap<Long, CachedBitmap>();
}
