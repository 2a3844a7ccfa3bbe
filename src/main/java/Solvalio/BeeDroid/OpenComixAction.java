/*
 * Runnable that, when run, starts ComixActivity from the owning level selector, building the
 * intent with the application context.
 */
package Solvalio.BeeDroid;

import android.content.Intent;

final class OpenComixAction implements Runnable
{
	final LevelSelectActivity owner;
	
	OpenComixAction(LevelSelectActivity owner)
	{ this.owner = owner; }
	
	@Override
	public final void run() 
	{		
		Intent intent = new Intent(owner.getApplicationContext(), ComixActivity.class);		
		owner.startActivity(intent);
	}
}
