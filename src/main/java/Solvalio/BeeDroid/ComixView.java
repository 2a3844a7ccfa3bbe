/*
 * Plays a three-page comic. Each page shows for six seconds while it pans horizontally with
 * ease-in/ease-out. When no page is left, the view posts a switch to level select on the UI
 * thread. update loads the next page whenever timer reaches 6, and draw offsets that page by
 * scrollX.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateDecelerateInterpolator;

final class ComixView extends GameSurface
{
    private int frame;
    private BitmapDrawable drawable;
    private float scrollX;
    private float timer;
    private int frameWidth;
    private int frameHeight;
    private AccelerateDecelerateInterpolator interpolator;
    private Context context;

    public ComixView(SurfaceHolder surfaceholder, BaseActivity baseactivity)
    {
        super(surfaceholder, baseactivity, false);
        frame = 0;
        drawable = null;
        scrollX = 0.0F;
        init(baseactivity);
    }

    private void postFinish()
    {
        // Runs FinishComixRunnable through ComixActivity.runOnUiThread, which opens level select.
        ComixActivity.instance.runOnUiThread(new FinishComixRunnable(this));
    }
    public final void finish()
    {
        postFinish();
    }

    @Override
    final void update(double secondsElapsed)
    {
        // longSide is the longer screen side. The image is panned by the gap between it and frameWidth.
        int longSide = Math.max(BeeDroidStartActivity.screenWidth, BeeDroidStartActivity.screenHeight);
        // init sets timer to 99999, so the first tick loads page 0 at once.
        if(timer >= 6F)
        {
            frameHeight = Math.min(BeeDroidStartActivity.screenWidth, BeeDroidStartActivity.screenHeight);
            Bitmap bitmap = null;
            // Frames 0 to 2 map to the three comic images. At frame 3 no bitmap matches, so the
            // drawable is cleared and finish is posted.
            if(frame == 0)
            {
                bitmap = BitmapCache.getBitmap(context, R.drawable.comix1).bitmap;
            }
            if(frame == 1)
            {
                bitmap = BitmapCache.getBitmap(context, R.drawable.comix2).bitmap;
            }
            if(frame == 2)
            {
                bitmap = BitmapCache.getBitmap(context, R.drawable.comix3).bitmap;
            }
            if(bitmap != null)
            {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Keeps the aspect ratio: a 1200x600 bitmap at frameHeight 480 gets frameWidth
                // 960.
                frameWidth = (int)((float)width / height * (float)frameHeight);
                scrollX = 0.0F;
                drawable = new BitmapDrawable(bitmap);
            } else
            {
                drawable = null;
                postFinish();
            }
            timer = 0.0F;
            frame = 1 + frame;
        }
        // For example, a long side of 800 with frameWidth 960 gives a 160-pixel pan.
        int panDistance = Math.abs(longSide - frameWidth);
        // Eased from the timer before the elapsed time is added, so a new page's first tick has
        // scrollX 0.
        float eased = interpolator.getInterpolation(timer / 6F);
        timer = (float)((double)timer + secondsElapsed);
        scrollX = eased * (float)panDistance;
    }

    @Override
    public final void init(Context context)
    {
        this.context = context;
        frame = 0;
        timer = 99999F;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    final void draw(Canvas canvas)
    {
        if(drawable != null)
        {
            // Shifts the page left by scrollX, which moves the visible window across it.
            drawable.setBounds(-(int)scrollX, 0, frameWidth - (int)scrollX, frameHeight);
            drawable.draw(canvas);
        }
    }
}
