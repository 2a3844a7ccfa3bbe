package Solvalio.BeeDroid;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class CalibrateActivity extends BaseActivity implements SensorEventListener{
	private CalibrateSurface surface;
	private SensorManager sensorManager;
	public static CalibrateActivity instance = null;
	public static float sensitivity = 1.0f;
	public static float accelCorrection = 30.0f;
	private static boolean returning = true;

	public final void goToStart(){
		startActivity(new Intent(getApplicationContext(), BeeDroidStartActivity.class));
	}

	@Override
	protected final void onActivated() {
		
		returning = false;
		MusicPlayer.playMusic(this);
		sensorManager.registerListener( this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		CalibrateSurface.prepare();
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 	 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		surface = new CalibrateSurface(this);
		setContentView(surface);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalibrateSurface.cleanup();
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returning = true;
			surface.saveCalibration();
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		if (!returning){
			MusicPlayer.pauseAll();
		}
		surface.pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		surface.onSensorChanged(event);
	}

	@Override
	protected void onStop() {
		super.onStop();		
		surface.stop(); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		surface.onTouch(event);	
		return false;
	}

}
