/*
 * SurfaceView that registers itself for its own surface callbacks and forwards lifecycle changes
 * and touches to a single SplashScreen built in the constructor. The splash starts when the
 * surface is created. It stops when the surface is destroyed, and on pause or stop. resume
 * restarts it only while surfaceReady is true, so a resume that arrives before surfaceCreated
 * waits for that callback to do the start.
 */
package Solvalio.BeeDroid;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public GameSurfaceView(BaseActivity context)
	{
		super(context);
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		splash = new SplashScreen(holder, context);
	}
	
	public final static void reset()
	{
	}
	
	public final void pause(){
		if(splash != null) splash.stop();
	}
	
	public final void onTouch(MotionEvent e){
		if(splash !=null) splash.onTouch(e);
	}
	
	public final void resume(){
		if(surfaceReady && splash != null){
		if(splash != null) splash.start();}
	}
		
	public final void stop(){
		if(splash != null) splash.stop();
	}
	
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		//not used
	}
	
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		//not used
	}
	
	public final void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
		if(splash != null) splash.start();
	}
	
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceReady = false;
		if(splash != null) splash.stop();
	}

	private SplashScreen splash = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; resume reads it.
	 */
	boolean surfaceReady = false;
}
