package Solvalio.BeeDroid;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;

public class GameplayActivity extends BaseActivity {

	public static GameplayActivity instance = null;
	public static int level = 0;
	GameView gameView;
	public RelativeLayout adContainer;	
	boolean adShown = false;	
	private static boolean returning = false; // is going to return from this Activity
	private SensorEventListener sensorListener 
	  = new AccelerometerListener(this);
	private SensorManager sensorManager;
	boolean actionDone = false; // return to menu or enter name
	
	private synchronized void markAdShown(){
		adShown = true;
	}

	public final synchronized void hideAd() {
		if (adShown) {
			adShown = false;
			runOnUiThread(new HideAdTask(this));
		}
	}

	public final void returnToLevelSelect(){
		if (!actionDone){
			runOnUiThread(new ReturnToLevelSelectTask(this));
			actionDone = true;
		}
	}
	
	public final void openEnterName(){
		if(!actionDone){
			runOnUiThread(new OpenEnterNameTask(this));
			actionDone = true;
		}
	} 
	
	@Override
	protected final void onActivated() {
		
		returning = false;
		MusicPlayer.playTrack(this, 1, true);
		if (BeeDroidStartActivity.instance.tracker != null)
		BeeDroidStartActivity.instance.tracker.trackPageView("/level "+level);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0)
		    sensorManager.registerListener(
		        sensorListener, sensors.get(0), 
		        SensorManager.SENSOR_DELAY_GAME);
		gameView.resume();	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionDone = false;
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 	 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BeeDroidStartActivity.screenHeight = metrics.heightPixels;
        BeeDroidStartActivity.screenWidth = metrics.widthPixels;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		gameView = new GameView(this, level);
		setContentView(gameView);
		LevelSelectActivity.returnFromGame = true;
		
		adContainer = new RelativeLayout( this);
		addContentView( adContainer, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ));
		
		markAdShown();
		RelativeLayout.LayoutParams lp;
		// add AdView
		lp = new RelativeLayout.LayoutParams(300, 50);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		BeeDroidStartActivity.instance.adManager.showAd(adContainer, lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameView.reserved();
		instance = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean kd;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gameView.pause();
			kd = true;
		}
		else
			kd = super.onKeyDown(keyCode, event);
		return kd;
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.halt();
		sensorManager.unregisterListener(sensorListener);
		if (!returning)
			MusicPlayer.pauseAll();
		if (dialog !=null){
			dialog.dismiss();
			dialog = null;
		}
		
		hideAd();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameView.stop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gameView.handleTouch(event);
		return true;
	}

}
