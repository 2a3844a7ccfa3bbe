/*
 * Runs the tilt-calibration screen. Each sensor event sets a velocity, and each update tick moves
 * the bee sprite by it, then pulls the bee back inside a leash around the screen centre. Tapping
 * the target resets the zero point, and tapping the arrow saves and leaves. The slider's offset
 * sets CalibrateActivity.sensitivity on every tick. saveCalibration writes sensitivity, the Z
 * correction and the slider offset to the "BeeApp" preferences, and init reads the offset back.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Class to handle the calibration "surface" (view descendant)
 */
public final class CalibrateView extends GameSurface
{
	/**
	 * Item ids used here: 200 is the target, 111 the bee, 66 the back arrow, and 50 the slider
	 * item whose sliderOffset is read and written.
	 */
	private SpriteLayout buttons;
	/**
	 * targetX/targetY is the top-left corner at which the bee sits centred. The velocities are the
	 * per-tick pixel steps from the last sensor event.
	 */
	private float targetX, targetY, velocityX, velocityY;
	private int targetSize = 0;
	private Paint paint;
	private LayerStack background;
	private Context context;
	/**
	 * Truncated Z value of the last sensor event. Tapping the target copies it into
	 * accelCorrection.
	 */
	private float lastAccelZ = 0;

	/**
	 * Sensor values mapped to the screen
	 */
	float[] accelValues = new float[3];
	
	/**
	 * Creates an instance of the calibration "surface"
	 */
	public CalibrateView(SurfaceHolder surfaceholder, BaseActivity baseactivity)
	{
		super(surfaceholder, baseactivity, true);

		init(baseactivity);
	}

	/**
	 * Saves the calibration to the app's preferences
	 */
	public final void saveCalibration()
	{
		// Relies on item 50 added by init. commit writes synchronously before goToStart runs.
		SharedPreferences.Editor editor = context
				.getSharedPreferences("BeeApp", Context.MODE_PRIVATE).edit();
		editor.putFloat("sSensitivity", CalibrateActivity.sensitivity);
		editor.putFloat("sAccelCorrection", CalibrateActivity.accelCorrection);
		editor.putInt("travelerPos", buttons.findItem(50).sliderOffset);
		editor.commit();
	}

	@Override
	final void update(double d)
	{
		SpriteItem bee = buttons.findItem(111);

		if(bee != null)
		{
			float leashRadius;
			float distance;
			
			// For example, an 800-pixel-wide screen gives an 80-pixel leash.
			leashRadius = BeeDroidStartActivity.screenWidth * 0.1f;

			// X is subtracted, so a positive axis-1 value moves the bee left. Y is added, so a
			// positive corrected Z moves it down.
			bee.left -= velocityX;
			bee.top += velocityY;
			
			distance = (float) Math.sqrt((bee.left - targetX) * (bee.left - targetX) + (bee.top - targetY) * (bee.top - targetY));
			
			// Scales the unit offset vector to the leash radius. With targetX 360 and targetY 200,
			// a bee at (460,200) is 100 away, so it is put back at left 440.
			if(distance > leashRadius)
			{
				float x, y;
				
				x = (bee.left - targetX) / distance;
				y = (bee.top - targetY) / distance;
				bee.left = (int) (x * leashRadius + targetX);
				bee.top = (int) (y * leashRadius + targetY);
				
			}
		
		}
		SpriteItem traveler = buttons.findItem(50);

		// Offset over width plus 0.1, so offset 0 gives 0.1. For example, offset 200 on width 400
		// gives 0.6.
		if(traveler != null)
			CalibrateActivity.sensitivity = 
				((float) traveler.sliderOffset / (float) traveler.width) + 0.1f;
		
		
	}

	@Override
	final void init(Context context)
	{
		
		// Same three parallax layers as the main menu: sky, scenery and ground.
		background = new LayerStack();

		int m_arrCurrentLevelFrames[] =
		    { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3 };
		int m_arrSkyFrame[] = { R.drawable.sky };

		int m_arrGroundFrames[] =
		    { R.drawable.ground1, R.drawable.ground2, R.drawable.ground3 };
		ScrollingTiles[] layers = {
		        new ScrollingTiles(context, m_arrSkyFrame, 1.0f, 0.1f, 0.0f, true),
		        new ScrollingTiles(context, m_arrCurrentLevelFrames, 0.35f, 0.3f, 0.1f,
		                false),
		        new ScrollingTiles(context, m_arrGroundFrames, 0.2f, 0.6f, 0.0f,
		                false) };
		background.setLayers(layers);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 0, 0);
		paint.setFakeBoldText(false);
		paint.setTextSize(BeeDroidStartActivity.screenHeight * 0.025f * 2);
		paint.setTextAlign(Paint.Align.CENTER);
		this.context = context;
		buttons = new SpriteLayout(this.context, BeeDroidStartActivity.screenWidth,
		                               BeeDroidStartActivity.screenHeight, false);
		int targetWidth = (int) (BeeDroidStartActivity.screenWidth * 0.25f);
		buttons.addItemAligned(-1, 5, 5, targetWidth, R.drawable.target, 200, true,
		                       true);
		// 40% of the target's width. On an 800-pixel-wide screen this is 80.
		targetSize = (int) (BeeDroidStartActivity.screenWidth * 0.25f * 0.4f);
		buttons.addItem((int) (BeeDroidStartActivity.screenWidth * 0.5f - targetSize / 2),
		                     (int) (BeeDroidStartActivity.screenHeight * 0.5f - targetSize / 2),
		                     targetSize, R.drawable.bee_1, 111);

		buttons.addItemAligned(-1, 3, 2, (int) (BeeDroidStartActivity.screenWidth * 0.15f),
		                           R.drawable.arrow_b, 66, true, true);

		int travelerPos = context.getSharedPreferences("BeeApp", Context.MODE_PRIVATE).getInt(
		        "travelerPos", 0);
		int trackerWidth = (int) (BeeDroidStartActivity.screenWidth * 0.5f);
		buttons.addSlider((BeeDroidStartActivity.screenWidth - trackerWidth) / 2,
		                      (int) (BeeDroidStartActivity.screenHeight * 0.1f), trackerWidth,
		                      R.drawable.tracker);
		buttons.addItemFrame(
		                     R.drawable.traveler,
		                     (int) (BeeDroidStartActivity.screenWidth * 0.5f));
		// A stored 0 is treated as "nothing saved", so the slider keeps its default offset.
		if(travelerPos != 0)
		{
			buttons.findItem(50).sliderOffset = travelerPos;
		}

		// Integer division. On 800x480 with targetSize 80 this gives (360,200), the same spot the
		// target tap resets to.
		targetX = BeeDroidStartActivity.screenWidth / 2 - targetSize / 2;
		targetY = BeeDroidStartActivity.screenHeight / 2 - targetSize / 2;
	}

	@Override
	final void draw(Canvas canvas)
	{
		background.draw(canvas);
		buttons.draw(canvas);

		canvas.drawText("Tap the target to specify the centre position of the device",
		                     BeeDroidStartActivity.screenWidth * 0.5f, BeeDroidStartActivity.screenHeight * 0.5f
		                             + BeeDroidStartActivity.screenHeight * 0.25f, paint);
	}
	
	/**
	 * Updates the display when it detects a new sensor change.
	 * 
	 * @param currentEvent	A SensorEvent object detailing the changes in position of the device and the speed thereof
	 */
	public final void onSensorChanged(SensorEvent currentEvent)
	{
			synchronized (this)
			{
				mapSensorToScreen(currentEvent, accelValues);
				
				// The cast truncates toward zero, for example 3.7 becomes 3.
				lastAccelZ = (int)accelValues[2];
				
				
				// Truncated to whole pixels: accel 2.5 times sensitivity 0.6 gives 1.5, which
				// becomes 1. Right after a target tap, Z equals the correction, so velocityY
				// starts near 0.
				velocityX = (int) (accelValues[1] * CalibrateActivity.sensitivity);
				velocityY = (int) ((accelValues[2] - CalibrateActivity.accelCorrection) * CalibrateActivity.sensitivity);
			}

	}

	/**
	 * Deals with touching events when the calibrate screen has been clicked.
	 */
	@Override
	public final boolean onTouch(MotionEvent motionevent)
	{

		if (buttons == null)
			return false;
		// Only down and move events are handled, and onTouch returns false in every case.
		if (motionevent.getAction() != MotionEvent.ACTION_MOVE && 
				motionevent.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		int hit = buttons.hitTest(motionevent.getX(), motionevent.getY(),
		        motionevent.getAction() == MotionEvent.ACTION_MOVE);
		// Recentres the bee and zeroes its velocity. Storing lastAccelZ makes the current tilt
		// read as zero on later events; only Z is corrected.
		if (hit == 200)
		{
			SpriteItem bee = buttons.findItem(111);
			if (bee != null)
			{
				bee.left = (int) (BeeDroidStartActivity.screenWidth * 0.5f - targetSize / 2);
				bee.top = (int) (BeeDroidStartActivity.screenHeight * 0.5f - targetSize / 2);
				velocityX = velocityY = 0;
				//remap new position as zero
				CalibrateActivity.accelCorrection = lastAccelZ;
			}
		}
		// Saves before leaving so that the slider and correction persist.
		if (hit == 66)
		{
			saveCalibration();
			CalibrateActivity.instance.goToStart();

		}
		return false;
	}

}
