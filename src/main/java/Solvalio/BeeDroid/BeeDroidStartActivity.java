package Solvalio.BeeDroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.Mobclix;

public class BeeDroidStartActivity extends BaseActivity implements View.OnClickListener {
	
	public static BeeDroidStartActivity instance = null;
	MainMenuSurface menuSurface;
	RelativeLayout adContainer;
	public com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = null;
	public SoundManager soundManager;
	public static int screenWidth, screenHeight;
	
	boolean launching = false;
	AdManager adManager;
	
    static boolean skipMusicPause = false;
    public static boolean musicMuted=false;
    public static boolean sfxMuted=false;
    com.belvaren.sdk.monetization.MonetizationCore monetization = null;
    
 	public final void startCalibrate() {
 		if (!launching){
 			startActivity( new Intent(getApplicationContext(),
					CalibrateActivity.class ) );
 			launching = true;
 		}
	}

	public final void startHelp(){	
		if (!launching){
			startActivity( new Intent(getApplicationContext(), HelpActivity.class));
			launching = true;
		}
	}
	
	public final void startHighscore() {
		if (!launching){
			startActivity( new Intent(getApplicationContext(), HighscoreActivity.class));
			launching = true;
		}
	}
		
	public final void startLevelSelect() {
		if (!launching){
			Intent levelSel = LevelSelectActivity.runCount == 0 ? new Intent(getApplicationContext(), 
					ComixActivity.class) : new Intent(getApplicationContext(), LevelSelectActivity.class);
			startActivity(levelSel);
			launching = true;
		}
	}
	
	public final void startGameplay() {
        if (!launching){
        	
        	GameplayScene.practiceMode = true;
			startActivity(new Intent(getApplicationContext(), GameplayActivity.class));
			launching = true;
        }
	}
    
	@Override
	protected final void onActivated() {
		launching = false;
		
		RelativeLayout.LayoutParams lp;

		// add AdView
		lp = new RelativeLayout.LayoutParams(300, 50);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adManager.showAd(adContainer, lp);
		// music
		if (musicMuted)
			MusicPlayer.setMusicMuted(true, getApplicationContext());
		else
			MusicPlayer.setMusicMuted(false, getApplicationContext());
		skipMusicPause=false;
		MusicPlayer.playMusic(this);

		menuSurface.resume();
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// width / height
        BitmapCache.setResources(this.getResources());
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("BeeApp", MODE_PRIVATE);
		CalibrateActivity.accelCorrection = sp.getFloat("sAccelCorrection", 30.f);
		CalibrateActivity.sensitivity = sp.getFloat("sSensitivity", 1.f);
		LevelSelectActivity.runCount = sp.getInt("sRunCount", 0);
		musicMuted = sp.getBoolean("sIsMusMute", false);
		sfxMuted = sp.getBoolean("sIsSfxMute", false);
		soundManager = new SoundManager(this);
		soundManager.enable();		

		setContentView(menuSurface = new MainMenuSurface(this));
		adContainer = new RelativeLayout(this);
		addContentView(adContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
		adManager = new AdManager(this);
		if (LevelSelectActivity.runCount > 0){
			Mobclix.onCreate(this);
			adManager.createAdView(this);
		}
		
		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.start(BeeApp.getInstance().engine.str(4), this);
	}	
			
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainMenuSurface.prepare();
		soundManager.stopAll();
		BitmapCache.clear();
		adManager.destroyAd();
		if (tracker != null){
			tracker.stop();
			tracker = null;
		}
		if (monetization != null){
			monetization.registerListener(BeeApp.getInstance().engine);
			monetization = null;
		}
		instance = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		menuSurface.pause();
		if (!skipMusicPause){
			MusicPlayer.pauseAll();
		}
		adManager.hideAd();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		menuSurface.stop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return menuSurface.handleTouch(event);
	}
	
}
