/*
 * Base activity that runs onActivated only when the activity is resumed and the device is
 * unlocked. A ScreenReceiver, registered in onCreate and removed in onDestroy, sets locked on
 * screen-off and clears it on user-present. onResume calls onActivated if the device is not
 * locked, and the receiver calls it on unlock if the activity is already resumed. Subclasses put
 * start-up work such as music in onActivated, so it does not start behind the lock screen.
 */
package Solvalio.BeeDroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class SuperActivity extends Activity {

    private ScreenReceiver screenReceiver;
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

        this.screenReceiver = new ScreenReceiver(this);
        this.registerReceiver(this.screenReceiver, filter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering makes the unregister happen at most once.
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

    public static class ScreenReceiver extends BroadcastReceiver {

        final SuperActivity activity;

        public ScreenReceiver(SuperActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on alone changes nothing, since the lock screen may still be showing; only
            // user-present counts as unlocked.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                this.activity.locked = true;
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // do nothing
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                this.activity.locked = false;
                if (this.activity.resumed) {
                    this.activity.onActivated();
                }
            }
        }
    }
}
