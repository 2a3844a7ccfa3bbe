package Solvalio.BeeDroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Class which represents the star of the show, the bee
 */
public final class Bee
{

    // period of the flicker while stunned
    private final int flickerPeriod = 233,
            stunDuration = 3000,
            // how long the sparkle is shown after flash()
            flashDuration = 250;

    // position
    public float positionY,
            positionX;
    /**
     * size is the current draw size in pixels. baseSize keeps the value computed in the
     * constructor.
     */
    private int size,
            baseSize;
    /**
     * Static, so all Bee instances share it and the last one constructed sets it.
     */
    private static float halfSize;
    // x position that marks the bee as off screen
    private final int offscreenMarker = 9999;
    // scale at which the bee is compared the screen size
    private final float scale = .15f;
    private boolean stunned = false;
    private boolean flashing = false;
    private Drawable sparkle;
    private long stunStartTime, flashStartTime;
    private BeeAnimation animation;

    /**
     * Initializes the bee
     * 
     * @param context	The activity
     * @param isHighDPIScreen	Selects how the animation frames are added
     */
    public Bee(Context context, boolean isHighDPIScreen)
    {
	// 15% of the screen height, e.g. a 480 px tall screen gives 72 px.
	size = (int) (BeeDroidStartActivity.screenHeight * scale);

	baseSize = size;

	animation = new BeeAnimation(context);

	if (isHighDPIScreen == true)
	{
	    animation.addFrameByHeight(R.drawable.bee_1, size);
	    animation.addFrameByHeight(R.drawable.bee_2, size);
	}
	else
	{
	    animation.addTimedFrame(R.drawable.bee_1, 100, size);
	    animation.addTimedFrame(R.drawable.bee_2, 100, size);
	}
	animation.setOneShot(false);
	animation.start();
	sparkle = BitmapCache.getDrawable(context, R.drawable.sparkle);
	// The left edge is drawn at positionX - halfSize, so with an 800 px width and size 72 it sits
	// at 692.
	positionX = BeeDroidStartActivity.screenWidth - size;
	stunned = false;

	halfSize = size * .5f;
    }
    
    /**
     * Gets the bee's initial size
     * 
     * @return	The bee's initial size
     */
    public final int getBaseSize()
    {
    	return baseSize;
    }
    
    /**
     * Moves the bee
     * 
     * @param value	How many pixels to move down (negative to move up)
     */
    public final void move(float value)
    {
	positionY += value;
    // Keeps the centre at least halfSize from the top and bottom, so the bee always stays fully on
    // screen vertically.
    if (positionY < halfSize)
        positionY = halfSize;
    if (positionY > BeeDroidStartActivity.screenHeight - halfSize)
        positionY = BeeDroidStartActivity.screenHeight - halfSize;
    }

    /**
     * Draws the bee to a canvas
     * 
     * @param canvas	The canvas to which to draw the bee.
     */
    public final void draw(Canvas canvas)
    {
	int x = (int) (positionX - halfSize), y = (int) (positionY - halfSize);
	if (positionX == offscreenMarker)
	{
	    return;
	}
	if (flashing == true)
	{
	    sparkle.setBounds(x, y, x + size, y + size);
	    sparkle.draw(canvas);
	    return;
	}
	animation.setBounds(x, y, x + size, y + size);
	// Skipped during every odd 233 ms slice of uptime, so a stunned bee blinks.
	if (stunned == true && SystemClock.uptimeMillis() / flickerPeriod % 2 != 0)
	{
	}
	else
	{
	    animation.draw(canvas);
	}
	
    }

    /**
     * Updates the bee
     */
    public final void update()
    {
	if (flashing == true
		&& (SystemClock.uptimeMillis() - flashStartTime > flashDuration))
	{
	    flashing = false;
	}
	// Ends the stun 3000 ms after stunStartTime. With no lives left, the bee then moves to x =
	// 9999.
	if (stunned == true
		&& (SystemClock.uptimeMillis() - stunStartTime > stunDuration))
	{
	    stunned = false;
	    if (HudRenderer.lives == 0)
	    {
	    	positionX = 9999f;
	    }
	}
	animation.advanceFrame();
    }

    /**
     * Make the bee flash and look like a sparkle momentarily.
     */
    public final void flash()
    {
	// stun() does not set stunStartTime, so the stun duration is measured from the last flash().
	stunStartTime = flashStartTime = SystemClock.uptimeMillis();
	flashing = true;
    }
    
    /**
     * Return whether the bee is stunned
     * 
     * @return	True if the bee is stunned.
     */
    public final boolean isStunned()
    {
    	return stunned;
    }
    
    /**
     * Stuns the bee
     */
    public final void stun()
    {
    	// If flash() was never called, stunStartTime is 0 and the stun ends on the next update.
    	stunned = true;
    }

}
