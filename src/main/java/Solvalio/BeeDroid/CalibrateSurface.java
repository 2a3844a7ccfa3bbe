package Solvalio.BeeDroid;

import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Class which acts a the bridge between the CalibrateActivity and its view.
 */
public final class CalibrateSurface extends SurfaceView
    implements android.view.SurfaceHolder.Callback
{
    private CalibrateView view;

    public static void prepare()
    {
    }

    /**
     * Creates an instance of the surface for the calibration
     * screen.
     * 
     * @param baseactivity	The currently active Activity
     */
    public CalibrateSurface(BaseActivity baseactivity)
    {
        super(baseactivity);
        view = null;
        SurfaceHolder surfaceholder = getHolder();
        surfaceholder.addCallback(this);
        // The callback is registered before the view exists; the view is started only from
        // surfaceCreated.
        view = new CalibrateView(surfaceholder, baseactivity);
    }

    public static void cleanup()
    {
    }

    /**
     * Pauses the view by calling the view's stop method
     */
    public final void pause()
    {
        if(view != null)
            view.stop();
    }
    
    /**
     * Passes the call for a sensor event to the calibration view's 
     * onSensorChanged method.
     *  
     * @param currentEvent	A SensorEvent detailing the new position of the device.
     */
    public final void onSensorChanged(SensorEvent currentEvent)
    {
    	// Events arriving without a view are dropped.
    	if(this.view != null)
        	view.onSensorChanged(currentEvent);
    }
    

    /**
     * Passes the call for a touching event to the calibrate view's
     * onTouch method.
     * 
     * @param motionevent	A MotionEvent detailing the motion of the finger.
     */
    public final void onTouch(MotionEvent motionevent)
    {
        if(view != null)
            view.onTouch(motionevent);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        // Unlike the other surfaces there is no ready flag and no resume, so the view starts only
        // here.
        if(view != null)
            view.start();
    }

    /**
     * Destroys the surface by calling its view's stop method
     * 
     * @param surfaceholder	The surface holder for the SurfaceView
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        if(view != null)
            view.stop();
    }

    /**
     * Stops the view by calling the view's stop method
     */
    public final void stop()
    {
        // Same effect as pause(); both only stop the view.
        if(view != null)
            view.stop();
    }

    /**
     * Saves the calibration by calling the view's
     * save calibration method.
     */
    public final void saveCalibration()
    {
        // Without a view, nothing is saved.
        if(view != null)
            view.saveCalibration();
    }
}
