package Solvalio.BeeDroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {
 @Override
 public void onReceive(final Context context, Intent intent) {
 	if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE) {
 	           new com.airpush.android.Airpush(context, "YOUR_AIRPUSH_APP_ID","YOUR_AIRPUSH_API_KEY", false);
 	 }
 }
}
