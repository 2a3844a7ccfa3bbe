package Solvalio.BeeDroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Runs onActivated only when the activity is both resumed and unlocked, whichever of the two
 * happens last.
 */
public class SuperActivity extends Activity {

    private SuperActivity$ScreenReceiver screenReceiver;
    public boolean locked = false;
    public boolean resumed = false;

    protected void onActivated() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // The receiver lives from onCreate to onDestroy.
        this.screenReceiver = new SuperActivity$ScreenReceiver(this);
        this.registerReceiver(this.screenReceiver, filter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check stops a second unregister.
        if (this.screenReceiver != null) {
            this.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        if (!this.locked) {
            this.onActivated();
        }
    }

}
