/*
 * Stores the latest touch point with a ready flag: set saves a point and raises the flag, reset
 * lowers it, and all access is synchronized.
 */
package Solvalio.BeeDroid;

final class TouchState
{

    private float touchX;
    private float touchY;
    final GameSurface owner;
    private boolean ready;

    TouchState(GameSurface surface)
    {
        owner = surface;
        ready = false;
    }

    final synchronized float getX()
    {
        return touchX;
    }

    final synchronized void set(float x, float y)
    {
        touchX = x;
        touchY = y;
        ready = true;
    }

    final synchronized float getY()
    {
        return touchY;
    }

    final synchronized boolean isReady()
    {
        return ready;
    }

    final synchronized void reset()
    {
        // The last coordinates stay readable after reset.
        ready = false;
    }
}
