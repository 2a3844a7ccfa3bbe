/*
 * SurfaceHolder for tests that double-buffers onto two bitmaps. lockCanvas draws into bitmap, and
 * unlockCanvasAndPost copies bitmap into shown while holding the object's lock. frame returns a
 * copy of shown taken under the same lock, so readers get only posted frames. Callbacks and size
 * or format settings are ignored.
 */
package Solvalio.BeeDroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The display's part (Robolectric's SurfaceHolder gives no canvas): a holder whose canvas draws on a Bitmap. */
final class BitmapHolder implements SurfaceHolder {
	final Bitmap bitmap;
	private final Bitmap shown;

	BitmapHolder(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** The last frame posted, as the screen shows it. */
	synchronized Bitmap frame() {
		return shown.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Each lock returns a new canvas on the same bitmap. The dirty rectangle is ignored, so every
	 * post copies the whole frame.
	 */
	public Canvas lockCanvas() { return new Canvas(bitmap); }
	public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	public synchronized void unlockCanvasAndPost(Canvas canvas) { new Canvas(shown).drawBitmap(bitmap, 0, 0, null); }
	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public boolean isCreating() { return false; }
	public void setType(int type) {}
	public void setFixedSize(int width, int height) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}
	public Surface getSurface() { return null; }
	/**
	 * The frame always matches the bitmap's size, for example 800 by 480 when built by Host.
	 */
	public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
}
