/*
 * Dialog button handler that sends the purchase text message for the activity. A toast on the
 * start screen's instance then tells the user whether the send call returned or threw.
 */
package Solvalio.BeeDroid;

import android.content.DialogInterface;
import android.widget.Toast;

final class SendSmsClickListener
implements android.content.DialogInterface.OnClickListener
{

final BaseActivity activity;

SendSmsClickListener(BaseActivity baseactivity)
{
  activity = baseactivity;
}

/**
 * Any exception from sendPurchaseSms shows "error4". Only a normal return shows the wait toast.
 */
@Override
public final void onClick(DialogInterface dialoginterface, int i)
{
  try
  {
      BaseActivity.sendPurchaseSms(activity);
  }
  catch(Exception localException)
  {
      // The toast uses the start screen's static instance rather than the dialog's own activity.
      Toast.makeText(BeeDroidStartActivity.instance, "error4", Toast.LENGTH_SHORT).show();
      return;
  }
   
  Toast.makeText(BeeDroidStartActivity.instance, "please wait...", Toast.LENGTH_LONG).show();
}
}
