package Solvalio.BeeDroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part that Robolectric leaves out, as a device plays it: the activity stack and its
 * lifecycle, each screen's display (a Bitmap), an accelerometer, media info for the raw sounds,
 * touches, the back key, real time passing, the started services and the phone's SMS service.
 */
final class Host {
	static final int WIDTH = 800, HEIGHT = 480;

	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final Map<Activity, BitmapHolder> displays = new HashMap<>();
	final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private static int generation;

	Host() {
		// the device's clock: SystemClock follows real time, as the render loops expect
		int mine = ++generation;
		Thread clock = new Thread(() -> {
			for (long last = System.nanoTime(); generation == mine; ) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
				long now = System.nanoTime();
				ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
				last = now;
			}
		});
		clock.setDaemon(true);
		clock.start();
		// tracks an hour long: Robolectric posts a looping track's next pass twice at each end, so short ones flood the looper
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		shadowOf(sensors).addSensor(accelerometer);
		matchManifestData();
		smsService();
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts the app as the launcher does. */
	Activity launch() {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return top();
	}

	/** Starts an activity above the stack: the one below is paused, then stopped. */
	Activity start(Intent intent) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) below.pause();
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
		stack.add(started);
		show(started.get());
		if (below != null) {
			hide(below.get());
			below.stop();
		}
		return started.get();
	}

	/** Runs what the main thread has to run, then starts and ends the activities that asked for it. */
	void settle() {
		for (int pass = 0; pass < 20; pass++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = startServices();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				start(next);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing() && !c.get().isDestroyed()) {
					end(c, i == stack.size() - 1);
					changed = true;
				}
			}
			if (!changed) return;
		}
	}

	private void end(ActivityController<? extends Activity> c, boolean wasTop) {
		stack.remove(c);
		if (wasTop) {
			c.pause();
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.restart().start().resume();
				show(below.get());
			}
			hide(c.get());
			c.stop();
		}
		c.destroy();
		displays.remove(c.get());
	}

	/** surfaceCreated as a device calls it, with a holder that draws on a Bitmap. */
	private void show(Activity activity) {
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		GameSurface surface = surfaceOf(content);
		if (surface == null) return;
		BitmapHolder holder = new BitmapHolder(WIDTH, HEIGHT);
		surface.holder = holder;
		displays.put(activity, holder);
		((SurfaceHolder.Callback) content).surfaceCreated(holder);
	}

	private void hide(Activity activity) {
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		BitmapHolder holder = displays.get(activity);
		if (holder != null) ((SurfaceHolder.Callback) content).surfaceDestroyed(holder);
	}

	static GameSurface surfaceOf(View view) {
		if (!(view instanceof SurfaceView)) return null;
		for (Field f : view.getClass().getDeclaredFields()) {
			if (GameSurface.class.isAssignableFrom(f.getType())) {
				try {
					f.setAccessible(true);
					return (GameSurface) f.get(view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	/** Real time passes: the render loops run and the main thread keeps up. */
	void waitMs(long ms) {
		for (long left = ms; left > 0; left -= 20) {
			try {
				Thread.sleep(Math.min(20, left));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			settle();
		}
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(100);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(100);
	}

	private Activity touched;

	/** A gesture goes to the window its first touch went to, as on a device. */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		if (action == MotionEvent.ACTION_DOWN) touched = top();
		if (!touched.isDestroyed()) touched.dispatchTouchEvent(e);
		e.recycle();
		settle();
	}

	void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	void tilt(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, z})
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		settle();
	}

	/** What the screen shows now: the top screen's last frame, or its views drawn. */
	Bitmap screen() {
		BitmapHolder holder = displays.get(top());
		if (holder != null) {
			// the views added over the surface (the ads) are composed over its frame
			Bitmap shot = holder.frame().copy(Bitmap.Config.ARGB_8888, true);
			ViewGroup content = top().findViewById(android.R.id.content);
			for (int i = 1; i < content.getChildCount(); i++) content.getChildAt(i).draw(new Canvas(shot));
			return shot;
		}
		Bitmap shot = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		top().getWindow().getDecorView().draw(new Canvas(shot));
		return shot;
	}

	/** Robolectric registers the manifest's receivers by action alone; a device matches their data schemes too. */
	private void matchManifestData() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			try {
				for (IntentFilter f : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(new ComponentName(app, w.broadcastReceiver.getClass()))) {
					for (int i = 0; i < f.countDataSchemes(); i++) w.intentFilter.addDataScheme(f.getDataScheme(i));
				}
			} catch (IllegalArgumentException registeredByCode) {
			}
		}
	}

	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	/** Starts the services the app asked for, as the system does: one instance a class, onStartCommand each time. */
	private boolean startServices() {
		boolean started = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; started = true) {
			Class<? extends Service> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ServiceController<? extends Service> c = services.get(type);
			if (c == null) services.put(type, c = Robolectric.buildService(type, intent).create());
			c.withIntent(intent).startCommand(0, ++startId);
		}
		return started;
	}

	/** The phone's SMS service, which Robolectric leaves out: default subscription 0, no SMS over IMS. */
	private static void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null));
	}

	/** Real time passes until done holds (true) or ms run out (false). */
	boolean waitFor(long ms, java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); waitMs(40)) {
			if (System.currentTimeMillis() > end) return false;
		}
		return true;
	}

	/** The app is left: the top screen pauses and stops, then every screen is destroyed, so no render loop outlives a test. */
	void close() {
		if (stack.isEmpty()) return;
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		top.pause();
		hide(top.get());
		top.stop();
		for (int i = stack.size() - 1; i >= 0; i--) end(stack.get(i), false);
	}
}
