package Solvalio.BeeDroid;

import android.graphics.Canvas;
import android.os.SystemClock;

/**
 * Runs a GameSurface's update and draw loop, throttled to a fixed period.
 */
final class RenderThread extends Thread
{
    /**
     * Time between updates, in milliseconds.
     */
    private long period = 35L;

    int maxFrameTime = 6300;

    /**
     * Used to stop the worker thread, by calling requestStop().
     */
    volatile boolean stopRequested = false;

    /**
     * Surface whose update and draw methods this thread calls.
     */
    final GameSurface owner;

// Constructor.

    RenderThread(GameSurface surface, long period)
    {
        owner = surface;
        this.period = period;
    }

    /**
     * Sleeps until the accumulated frame lag reaches the period, then
     * consumes one period and caps the remaining backlog at five periods.
     */
    private void throttle(int milliseconds)
    {
        for (long periodMs = milliseconds; true; )
        {
            long uptimeMillis = SystemClock.uptimeMillis();
            long frameDuration = uptimeMillis - owner.lastFrameTime;
            // Updated on every pass so each interval is added to frameLag only once.
            owner.lastFrameTime = uptimeMillis;
            owner.frameLag = (int)(owner.frameLag + frameDuration);
            // Sleeps while lag is under 90% of the period. With 35 ms the limit is 31 ms, so a lag
            // of 20 sleeps 15 ms and then re-measures.
            if (owner.frameLag < (9L * periodMs) / 10L)
            {
                try
                {
                    sleep(periodMs - owner.frameLag);
                } catch (InterruptedException e)
                {
                }
            } else
            {
                // Consumes one period and caps the backlog at five periods. A lag of 250 becomes
                // 215; that is 6 periods, so 35 more is removed, leaving 180.
                owner.frameLag -= milliseconds;
                long frameSkip = owner.frameLag / milliseconds;
                if (frameSkip > 5L)
                {
                    owner.frameLag -= milliseconds * (frameSkip - 5L);
                }
                return;
            }
        }

    }

    public final void requestStop()
    {
        stopRequested = true;
    }

// Thread main loop.

    @Override
    public final void run()
    {
        // Initialize frame throttle.
        owner.lastFrameTime = SystemClock.uptimeMillis();
        // Reset so the first throttle measures from the start of the loop.
        owner.frameLag = 0;

        // Update and draw until a stop is requested.
        while (!stopRequested)
        {
        Canvas canvas = null;
            try
            {
                // Update gets the nominal period (35 ms gives 0.035), not the measured frame time.
                owner.update((double)period / 1000D);
                if (owner.holder != null)
                {
                    canvas = owner.holder.lockCanvas(null);
                    if (canvas != null)
                        owner.draw(canvas);
                }
            } finally
            {
                if (canvas != null)
                {
                    owner.holder.unlockCanvasAndPost(canvas);
                    // Throttling happens only after a canvas is posted. With no holder or no
                    // canvas, the loop repeats without sleeping.
                    throttle((int)period);
                }
            }
        }
    }
}
