/*
 * Runnable that starts HelpActivity from the level selector, after setting the static
 * HelpActivity.gameRequested flag to true.
 */
package Solvalio.BeeDroid;

import android.content.Intent;

final class OpenHelpAction implements Runnable
{
	final LevelSelectActivity owner;
	
	OpenHelpAction(LevelSelectActivity owner)
	{ this.owner = owner; }
	
	@Override
	public final void run() 
	{
		HelpActivity.gameRequested = true;
		
		Intent intent = new Intent(owner.getApplicationContext(), HelpActivity.class);		
		owner.startActivity(intent);
	}
}
