/*
 * Hosts a HelpScene on a SurfaceView and registers itself as the holder's callback, so the scene's
 * loop runs while the surface exists. pause() and stop() both stop the loop. resume() restarts it
 * with the same argument that surfaceCreated() uses, but only while surfaceReady is set.
 */
package Solvalio.BeeDroid;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class HelpView extends SurfaceView implements SurfaceHolder.Callback {
	
	private HelpScene helpScene = null;
	boolean surfaceReady = false;
	
	public HelpView(BaseActivity src) {
		super(src);
		
		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);
		
		helpScene = new HelpScene(holder, src);
	}

	public static void reserved() { }
	
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	public final void pause() { if(helpScene != null) helpScene.stop(); }
	
	/**
	 * The result of onTouch is dropped, and HelpScene returns false for every event.
	 */
	public final void handleTouch(MotionEvent m) { if(helpScene != null) helpScene.onTouch(m); }
	
	public final void resume() { if(surfaceReady) if(helpScene != null) helpScene.startLoop(1000); }

	public final void stop() { if(helpScene != null) helpScene.stop(); }
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {/* nothing */}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if(helpScene != null) helpScene.startLoop(1000);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first so resume() will not restart the loop after the surface is gone.
		surfaceReady = false;
		if(helpScene != null) helpScene.stop();
	}
}
