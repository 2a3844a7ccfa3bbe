package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

/**
 * This class can be extended to create a custom surface that runs its own
 * lightweight game loop on a RenderThread.
 */
public class GameSurface
{
    public RenderThread loopThread;
    /**
     * Written by RenderThread.throttle on every pass to measure the time between frames.
     */
    long lastFrameTime = 0;

    /**
     * Used by the RenderThread to lock the canvas.
     */
    SurfaceHolder holder = null;
    public boolean enabled = false;

    /**
     * Frame lag.
     */
    int frameLag = 0;

    BaseActivity activity;

    protected float[] lastAccel = new float[3];
    protected float[] lastMagnetic = new float[3];
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float[] rotationMatrix = new float[16];
    float[] inverseMatrix = new float[16];

    protected Display display;

// Constructor.

    /**
     * Constructor.
     *
     * @param holder Surface holder.
     * @param activity Activity that owns this surface.
     * @param enabled Initial value of the enabled flag.
     */
    public GameSurface(SurfaceHolder holder, BaseActivity activity, boolean enabled)
    {
        this.enabled = enabled;
        this.activity = activity;
        this.holder = holder;
        // The display is fetched once here; its orientation is re-read on every mapSensorToScreen
        // call.
        display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

// Lifecycle events.

    /**
     * Initialize.
     */
    void init(Context context)
    {
    }

// Render thread - Game logic.

    /**
     * Called by the render thread before each frame is drawn. Override to
     * run game-specific update logic.
     *
     * @param secondsElapsed Update period, in seconds.
     */
    void update(double secondsElapsed)
    {
    }

// Render thread - Drawing.

    /**
     * Called by the render thread with the locked canvas. Override to perform
     * specific drawing logic.
     *
     * @param canvas Surface's canvas.
     */
    void draw(Canvas canvas)
    {
    }

// Interactive events.

    /**
     * Sign lookup table.
     */
    final static int[][] SIGNS = new int[][]
    {
        { 1, -1, 0, 1 },
        { -1, -1, 1, 0 },
        { -1, 1, 0, 1 },
        { 1, 1, 1, 0 }
    };

    /**
     * Maps the first two sensor axis values to screen axes for the current
     * display orientation and writes them, scaled by 9, into outv[1] and
     * outv[2].
     */
    public final void mapSensorToScreen(SensorEvent ev, float[] outv)
    {
        float x;
        float y;
        // Orientation 0 negates axis 0. Any other orientation swaps axes 0 and 1. For values {1,
        // 2} in orientation 0, outv[1] = 9 and outv[2] = 18. outv[0] is never written.
        if (display.getOrientation() == 0)
        {
            x = -ev.values[0];
            y = ev.values[1];
        } else
        {
            x = ev.values[1];
            y = ev.values[0];
        }
        outv[1] = -x * 9F;
        outv[2] = y * 9F;
    }

    /**
     * Called on touch events.
     *
     * @param me Touch event details.
     */
    public boolean onTouch(MotionEvent me)
    {
        return false;
    }

// Thread support methods.

    /**
     * Starts the render loop with a 35 ms period.
     */
    protected final synchronized void start()
    {
        // Synchronized with a null check, so repeated calls start at most one thread.
        if (loopThread == null)
        {
            loopThread = new RenderThread(this, 35L);
            loopThread.start();
        }
    }

    /**
     * Starts the render loop on a separate thread with the given period, in
     * milliseconds.
     */
    protected final synchronized void startLoop(long period)
    {
        if (loopThread == null)
        {
            loopThread = new RenderThread(this, period);
            loopThread.start();
        }
    }

    /**
     * Stop the render thread gracefully.
     */
    protected final synchronized void stop()
    {
        if (loopThread != null)
        {
            // The flag ends the run loop, and the interrupt breaks out of a throttle sleep so the
            // thread exits without waiting out its period.
            loopThread.requestStop();
            loopThread.interrupt();
            loopThread.interrupt();
            try
            {
                // Waits for run() to return. If this wait is interrupted, the reference is still
                // cleared below.
                loopThread.join();
            } catch (InterruptedException e)
            {
            }
            // Clearing the reference lets start() or startLoop() create a fresh thread.
            loopThread = null;
        }
    }
}
