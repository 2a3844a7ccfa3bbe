package Solvalio.BeeDroid;

import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * surfaceReady tracks whether the holder's surface currently exists, so resume() restarts the loop
 * only while there is something to draw on.
 */
final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	GameplayScene game = null;
	boolean surfaceReady = false;
	
	public GameView(BaseActivity src, int level) {
		super(src);
		
		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);
		
		game = new GameplayScene(holder, src, level);
	}

	public static void reserved() { }
	
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) { }

	/**
	 * Pausing only clears touch state and leaves the loop running.
	 */
	public final void pause() { if(game != null) game.resetTouch(); }
	
	public final void onSensor(SensorEvent e) { if(game != null) game.updateTilt(e); }
	
	public final void handleTouch(MotionEvent m) { if(game != null) game.onTouch(m); }
	
	public final void stop() {	if(game != null) game.stop(); }
	
	public final void resume() { if(surfaceReady) if(game != null) game.startLoop(30); }

	public final void halt() { if(game != null) game.stop(); }
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if(game != null) game.startLoop(35);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before stopping the loop so a later resume() cannot restart it without a surface.
		surfaceReady = false;
		if(game != null) game.stop();
	}
}
