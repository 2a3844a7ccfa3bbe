/*
 * Receives sensor callbacks and passes each reading to the gameplay activity's game view, which
 * does all handling; accuracy changes are ignored.
 */
package Solvalio.BeeDroid;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Forwards sensor events to the gameplay activity.
 */
final class AccelerometerListener implements SensorEventListener
{
    final GameplayActivity activity;

    AccelerometerListener(GameplayActivity gameplayActivity)
    {
        activity = gameplayActivity;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        // The activity's gameView must be set before the first event arrives.
        activity.gameView.onSensor(event);
    }
}
