package Solvalio.BeeDroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SuperActivity$ScreenReceiver extends BroadcastReceiver {

    final SuperActivity activity;

    public SuperActivity$ScreenReceiver(SuperActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Screen on alone does not mean unlocked. Only USER_PRESENT clears locked, and activation
        // runs then if the activity is already resumed.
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
