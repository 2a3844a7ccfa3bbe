/*
 * Dialog button handler that cancels the clicked dialog and clears the activity's showingDialog
 * flag, the same steps as CancelClickListener.
 */
package Solvalio.BeeDroid;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener
{
	DismissClickListener(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.showingDialog = false;
	}

	final BaseActivity activity;
}
