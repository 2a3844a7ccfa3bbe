package Solvalio.BeeDroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class HelpActivity extends BaseActivity {

	private static boolean returning = true; // is going to return from this Activity
	public static HelpActivity instance = null;
	public static boolean gameRequested = false;
	private HelpView helpView;
	public int touchCount;
	
	// leaves the help screen on the first touch
	private synchronized void advance() {
		if (touchCount == 1){
			if (gameRequested){
				gameRequested = false;
				GameplayActivity.level = 0;
				GameplayScene.practiceMode = false;
				startActivity(new Intent(getApplicationContext(),GameplayActivity.class));
				finish();
			}else {
				startActivity(new Intent(getApplicationContext(),
						BeeDroidStartActivity.class));
				finish();
			}
		}
	}

	@Override
	protected final void onActivated() {
		returning = false;
		MusicPlayer.playMusic(this);
		helpView.resume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 	 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		helpView = new HelpView(this);
		setContentView(helpView);
		touchCount = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HelpView.reserved();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!returning)
			MusicPlayer.pauseAll();
		helpView.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		helpView.stop();
		instance = null;
	}
	@Override 
	public synchronized boolean onTouchEvent(MotionEvent event)
	{ 
		helpView.handleTouch(event);	
		touchCount++;
		advance();
		return false; 
	}
}
