/*
 * First screen of the app. It records the display size into static fields of
 * BeeDroidStartActivity, shows a GameSurfaceView, and passes lifecycle and touch events on to that
 * view. openGame moves on to the start activity and finishes the splash.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

public class SplashActivity extends BaseActivity {

    public static SplashActivity instance = null;

    public GameSurfaceView splashView;

    @Override
    protected final void onActivated() {
        this.splashView.resume();
    }

    public final void openGame() {
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, BeeDroidStartActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.instance = this;

        // The size must be stored before any scene is built, because drawing code such as
        // GameplayScene scales its layout from these fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        BeeDroidStartActivity.screenHeight = displayMetrics.heightPixels;
        BeeDroidStartActivity.screenWidth = displayMetrics.widthPixels;
        this.splashView = new GameSurfaceView(this);
        this.setContentView(this.splashView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.splashView.reset();
        this.instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.splashView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.splashView.stop();
    }

    /**
     * Touches are passed to the view, and the event is reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.splashView.onTouch(event);
        return false;
    }

}
