/*
 * Wraps AnimationDrawable so frames are built from cached bitmaps scaled to a requested height,
 * and so a draw loop can step frames itself with advanceFrame. Each added frame also records its
 * scaled width, height and their halves in the public fields, so those fields describe the most
 * recently added frame.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

public final class BeeAnimation extends AnimationDrawable {
    public int frameHeight;
    public int frameWidth;
    public int halfWidth;
    public int halfHeight;
    private Context context;
    /**
     * Index of the frame this class counts as showing. It is used only to look up how long to wait
     * before the next step.
     */
    private int currentFrame=0;
    /**
     * Uptime in ms after which the next advanceFrame call steps. Starting at 0 means the first
     * call steps at once.
     */
    private long nextFrameTime=0L;
    private long currentTime=0L;

    public BeeAnimation(Context context) {
        this.context=context;
    }

    public static void noop() {}

    // advances to the next frame once the current frame's duration has passed
    public final void advanceFrame() {
        currentTime= SystemClock.uptimeMillis();
        if(currentTime>nextFrameTime) {
            run();
            currentFrame++;
            if(currentFrame>=getNumberOfFrames()) {
                currentFrame=0;
            }
            // Waits for the duration of the frame just reached. With two 100 ms frames, a call at
            // 5000 ms steps again only after 5100 ms.
            nextFrameTime=currentTime+getDuration(currentFrame);
        }
    }

    public final void addFrameByHeight(int resId, int frameHeight) {
        this.frameHeight = frameHeight;
        Bitmap bitmap = BitmapCache.getBitmap(this.context, resId).bitmap;
        // Keeps the bitmap's aspect ratio: a 200x100 bitmap at frameHeight 50 gives frameWidth
        // 100, halfWidth 50 and halfHeight 25.
        this.frameWidth = (int)((float)bitmap.getWidth() / (float)bitmap.getHeight() * this.frameHeight);
        try {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable.setAntiAlias(false);
            bitmapDrawable.setDither(false);
            this.halfWidth = (int)(frameWidth * 0.5F);
            this.halfHeight = (int)(this.frameHeight * 0.5F);
            // Every frame added through this method lasts a fixed 100 ms.
            addFrame(bitmapDrawable, 100);
        } catch (Exception localException)
        {
        }
    }

    public final void addTimedFrame(int frameRes, int duration, int frameHeight) {

        this.frameHeight = frameHeight;
        Bitmap bitmap = BitmapCache.getBitmap(this.context, frameRes).bitmap;
        this.frameWidth = (int)((float)bitmap.getWidth() / (float)bitmap.getHeight() * this.frameHeight);
        BitmapDrawable bitmapDrawable= new BitmapDrawable(bitmap);
        bitmapDrawable.setAntiAlias(false);
        bitmapDrawable.setDither(false);
        this.halfWidth = (int)(frameWidth * 0.5F);
        this.halfHeight = (int)(this.frameHeight * 0.5F);
        super.addFrame(bitmapDrawable, duration);
    }
}
