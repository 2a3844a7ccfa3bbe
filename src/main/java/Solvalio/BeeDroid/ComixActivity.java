package Solvalio.BeeDroid;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public class ComixActivity extends BaseActivity implements SensorEventListener{

	private ComixSurface surface;
	boolean transitioning = false;
	private static boolean returning = true; // is going to return from this Activity

	public static ComixActivity instance = null;

	public final void goToLevelSelect(){
		if (!transitioning){
			transitioning = true;
			returning = true;
			startActivity(new Intent(getApplicationContext(), LevelSelectActivity.class));
			finish();
		}
	}
	
	@Override
	protected final void onActivated() {
		returning = false;
		MusicPlayer.playMusic(this);
		surface.resume();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		transitioning = false;
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		surface = new ComixSurface(this);
		setContentView(surface);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ComixSurface.prepare();
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK)
			returning = true;
		surface.onKeyDown(keyCode, event);
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!returning)
			MusicPlayer.pauseAll();
		surface.pause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		surface.stop(); 
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event); 
		surface.finish();
		return true; 
	}
}
