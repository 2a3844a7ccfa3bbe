/*
 * Runnable that checks connectivity through the activity. When offline it shows a short toast on
 * BeeDroidStartActivity.instance and clears showingDialog; when online it shows dialog 1 and
 * leaves the flag unchanged.
 */
package Solvalio.BeeDroid;

import android.widget.Toast;

final class ConnectionCheckTask implements Runnable
{
	ConnectionCheckTask(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		if(activity.isOnline() == false)
		{
			Toast.makeText(BeeDroidStartActivity.instance, "Internet connection is not " + "present", Toast.LENGTH_SHORT).show();
			activity.showingDialog = false;
		}
		else activity.showDialog(1);
	}

	final BaseActivity activity;
}
