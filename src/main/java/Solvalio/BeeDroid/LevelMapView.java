/*
 * Hosts LevelMapRenderer in a SurfaceView, starting it when the surface is created and stopping it
 * when the surface is destroyed or the screen pauses. Scroll deltas, touches and level results
 * pass through to the renderer. surfaceReady records whether a surface exists, so that finishLevel
 * restarts the renderer only when it can draw.
 */
package Solvalio.BeeDroid;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class LevelMapView extends SurfaceView implements SurfaceHolder.Callback {

    public LevelMapRenderer renderer;
    boolean surfaceReady;

    public LevelMapView(BaseActivity activity) {
        super(activity);
        surfaceReady=false;
        SurfaceHolder holder=this.getHolder();
        holder.addCallback(this);
        renderer=new LevelMapRenderer(holder, activity);
    }

    public static void noop() {}

    public final void pause() {
        if(renderer!=null) {
            renderer.stop();
        }
    }

    public final void postEvent(int scrollDelta) {
        if(renderer!=null) {
            renderer.postEvent(scrollDelta);
        }
    }

    public final void finishLevel(boolean win) {
        if(renderer!=null) {
            // The result is applied between stop and start. If the surface is gone, the renderer
            // stays stopped until surfaceCreated starts it again.
            renderer.stop();
            renderer.finishLevel(win);
            if(surfaceReady)renderer.start();
        }
    }

    public final boolean handleTouch(MotionEvent motionEvent) {
        return renderer!=null?renderer.onTouch(motionEvent):false;
    }

    public final void stop() {
        if(renderer!=null) {
            renderer.stop();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady=true;
        if(renderer!=null) {
            renderer.start();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady=false;
        if(renderer!=null) {
            renderer.stop();
        }
    }
}
