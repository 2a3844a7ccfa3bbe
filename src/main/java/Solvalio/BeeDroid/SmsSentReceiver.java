/*
 * Broadcast receiver that reports the result of a sent SMS as a short toast on the activity's base
 * context. It picks the text from the broadcast's result code, either success or one of four
 * SmsManager error codes. Any other code shows nothing.
 */
package Solvalio.BeeDroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

final class SmsSentReceiver extends BroadcastReceiver
{
	SmsSentReceiver(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onReceive(Context context, Intent intent)
	{
		// Called when the SMS message is sent
		switch(getResultCode())
		{
            // getResultCode returns the code the sender set on this broadcast; for an SMS sent
            // notification that is RESULT_OK or an SmsManager error code.
            case Activity.RESULT_OK:
            	Toast.makeText(activity.getBaseContext(), "SMS sent", 
            			Toast.LENGTH_SHORT).show();
            	break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            	Toast.makeText(activity.getBaseContext(), "Generic failure", 
            			Toast.LENGTH_SHORT).show();
            	break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
            	Toast.makeText(activity.getBaseContext(), "No service", 
            			Toast.LENGTH_SHORT).show();
            	break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
            	Toast.makeText(activity.getBaseContext(), "Null PDU", 
            			Toast.LENGTH_SHORT).show();
            	break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            	Toast.makeText(activity.getBaseContext(), "Radio off", 
            			Toast.LENGTH_SHORT).show();
            	break;
         }
	}

	final BaseActivity activity;	
}
