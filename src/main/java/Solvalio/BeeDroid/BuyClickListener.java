/*
 * Dialog button handler that clears the owning activity's showingDialog flag and then opens the
 * buy dialog through showBuyDialog.
 */
package Solvalio.BeeDroid;

import android.content.DialogInterface;

final class BuyClickListener implements android.content.DialogInterface.OnClickListener
{
	BuyClickListener(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingDialog = false;
		activity.showBuyDialog();
	}

	final BaseActivity activity;
}
