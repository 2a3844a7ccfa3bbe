/*
 * Hosts ComixView on a SurfaceView. It starts the view's drawing when the surface is created or,
 * if the surface already exists, on resume. It stops drawing on pause, stop or surface
 * destruction.
 */
package Solvalio.BeeDroid;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class ComixSurface extends SurfaceView
    implements android.view.SurfaceHolder.Callback
{
  private ComixView view;
  /**
   * Set in surfaceCreated and cleared in surfaceDestroyed, so resume only starts the view when a
   * surface exists.
   */
  boolean surfaceReady;

  public static void prepare()
  {
  }

  public ComixSurface(BaseActivity baseactivity)
  {
      super(baseactivity);
      view = null;
      surfaceReady = false;
      SurfaceHolder surfaceholder = getHolder();
      surfaceholder.addCallback(this);
      view = new ComixView(surfaceholder, baseactivity);
  }

  public final void finish()
  {
      view.finish();
  }

  public final void pause()
  {
      if(view != null)
          view.stop();
  }

  public final void stop()
  {
      if(view != null)
          view.stop();
  }

  public final void resume()
  {
      if(surfaceReady && view != null)
          view.start();
  }

  /**
   * Returning false leaves key events unhandled here.
   */
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
      return false;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
      return false;
  }

  @Override
  public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
  {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder surfaceholder)
  {
      surfaceReady = true;
      if(view != null)
          view.start();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder surfaceholder)
  {
      surfaceReady = false;
      if(view != null)
          view.stop();
  }
}
