/*
 * Hosts the level map screen: a LevelMapView fills the window, and a full-size container on top
 * holds the ad. Touches go first to a gesture detector and then to the view. startLevel, openComix
 * and openHelp launch the next screen on the UI thread, and the busy flag lets only one such
 * launch through until onActivated clears it on return. Static flags carry state between screens:
 * instance for other classes, returnFromGame to pick the music, and backPressed to keep music
 * playing when the screen is left with Back.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class LevelSelectActivity extends BaseActivity implements SensorEventListener {

    public static LevelSelectActivity instance = null;
    static boolean returnFromGame = false;
    static boolean backPressed = true;
    /**
     * Counts onCreate calls within this process; each call writes the new value to preferences as
     * sRunCount.
     */
    public static int runCount = 0;
    LevelMapView levelView;
    private GestureDetector gestureDetector;
    private LevelSwipeListener gestureListener;
    boolean busy = false;
    RelativeLayout adContainer;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected final void onActivated() {
        this.busy = false;
        this.backPressed = false;

        // The ad box is 300 by 50 and aligned to the right edge of the overlay container. Any
        // exception from showing it is ignored, so the screen still activates.
        LayoutParams layoutParams = new LayoutParams(300, 50);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        try {
            BeeDroidStartActivity.instance.adManager.showAd(this.adContainer, layoutParams);
        } catch (Exception e) {
            ;
        }

        // Coming back from a game plays track 0; otherwise the usual music starts. The flag is
        // then cleared so it affects only one activation.
        if (this.returnFromGame) {
            MusicPlayer.playTrack(this, 0, true);
        } else {
            MusicPlayer.playMusic(this);
        }
        this.returnFromGame = false;
        this.levelView.finishLevel(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.instance = this;

        this.gestureListener = new LevelSwipeListener(this);
        this.gestureDetector = new GestureDetector(this, this.gestureListener);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.runCount++;
        Context context = this.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sRunCount", this.runCount);
        editor.commit();

        this.levelView = new LevelMapView(this);
        this.setContentView(this.levelView);
        this.adContainer = new RelativeLayout(this);
        // The container covers the whole window above the level view, which lets the ad be aligned
        // to its right edge.
        int width = ViewGroup.LayoutParams.FILL_PARENT;
        int height = ViewGroup.LayoutParams.FILL_PARENT;
        LayoutParams params = new LayoutParams(width, height);
        this.addContentView(this.adContainer, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LevelMapView.noop();
        this.instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets backPressed before finishing, so onPause leaves the music playing. Every key
        // returns false.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.backPressed = true;
                this.finish();
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.levelView.pause();
        // Music keeps playing when the screen is left with Back; any other pause stops it. The ad
        // is hidden in both cases.
        if (!this.backPressed) {
            MusicPlayer.pauseAll();
        }
        BeeDroidStartActivity.instance.adManager.hideAd();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.levelView.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return this.levelView.handleTouch(event);
    }

    public final void startLevel(int idx) {
        // busy blocks a second launch until onActivated clears it. The level index goes into a
        // static field on GameplayActivity, and practice mode is switched off so the gameplay
        // scene loads that level.
        if (!this.busy) {
            GameplayActivity.level = idx;
            GameplayScene.practiceMode = false;
            this.runOnUiThread(new OpenGameplayAction(this));
            this.busy = true;
        }
    }

    public final void stopGame() {
        // Pauses the map's render loop if it is running, unlocks the next level, and then
        // refreshes the map with finishLevel(false). If the loop is not running, only the unlock
        // happens.
        boolean active = (this.levelView.renderer != null
                          && this.levelView.renderer.loopThread != null);

        if (active) {
            this.levelView.pause();
        }

        GameplayScene.unlockNextLevel();

        if (active) {
            this.levelView.finishLevel(false);
        }
    }

    public final void openComix() {
        if (!this.busy) {
            this.runOnUiThread(new OpenComixAction(this));
            this.busy = true;
        }
    }

    public final void openHelp() {
        if (!this.busy) {
            this.runOnUiThread(new OpenHelpAction(this));
            this.busy = true;
        }
    }

}
