/*
 * Dialog button handler that finishes the owning activity and then clears its showingDialog flag.
 */
package Solvalio.BeeDroid;

import android.content.DialogInterface;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener
{
	ExitClickListener(BaseActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
		activity.showingDialog = false;
	}

	final BaseActivity activity;
}
