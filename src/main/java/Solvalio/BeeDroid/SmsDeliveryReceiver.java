/*
 * Receives the result of the payment SMS. On RESULT_OK it grants the purchase, shows a toast and,
 * when a tracker exists, logs an event. On RESULT_CANCELED it clears the activity's dialog flag
 * and shows a failure toast. Other result codes do nothing.
 */
package Solvalio.BeeDroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class SmsDeliveryReceiver extends BroadcastReceiver
{

    final BaseActivity activity;

    SmsDeliveryReceiver(BaseActivity baseactivity)
    {
        super();
        activity = baseactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        switch(getResultCode())
        {
            case Activity.RESULT_OK:
                BeeApp.getInstance().engine.grantPurchase();
                Toast.makeText(activity.getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                // The purchase is already granted and the toast shown; only the tracking event
                // depends on these null checks.
                if(BeeDroidStartActivity.instance == null || BeeDroidStartActivity.instance.tracker == null)
                    break;
                BeeDroidStartActivity.instance.tracker.trackEvent(BeeApp.getInstance().engine.str(1), "sumsung", "sms");
                break;

            case Activity.RESULT_CANCELED:
                // The dialog flag is cleared here only on cancellation.
                activity.showingDialog = false;
                Toast.makeText(activity.getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
