/*
 * Hosts MainMenuView on a SurfaceView. It starts the menu's drawing when the surface is created
 * or, if the surface already exists, on resume. It stops drawing on pause, stop and surface
 * destruction, and forwards touches to the menu.
 */
package Solvalio.BeeDroid;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class MainMenuSurface extends SurfaceView
    implements android.view.SurfaceHolder.Callback
{
    private MainMenuView menu;
    /**
     * True between surfaceCreated and surfaceDestroyed. resume checks it so the menu is only
     * started with a live surface.
     */
    boolean surfaceReady;

    public static void prepare()
    {
    }

    public MainMenuSurface(BaseActivity baseactivity)
    {
        super(baseactivity);
        menu = null;
        surfaceReady = false;
        SurfaceHolder surfaceholder = getHolder();
        surfaceholder.addCallback(this);
        menu = new MainMenuView(surfaceholder, baseactivity);
    }

    public final void pause()
    {
        if(menu != null)
            menu.stop();
    }

    /**
     * Returns the menu's onTouch result, or false when there is no menu.
     */
    public final boolean handleTouch(MotionEvent motionevent)
    {
        boolean handled;
        if(menu != null)
            handled = menu.onTouch(motionevent);
        else
            handled = false;
        return handled;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        surfaceReady = true;
        if(menu != null)
            menu.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        surfaceReady = false;
        if(menu != null)
            menu.stop();
    }

    public final void resume()
    {
        if(surfaceReady && menu != null)
            menu.start();
    }

    public final void stop()
    {
        if(menu != null)
            menu.stop();
    }
}
