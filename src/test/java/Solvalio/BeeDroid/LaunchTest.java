package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherStartsSplashThroughEngineAndShowsFirstImage() throws Exception {
		Host host = new Host();
		// BeeApp created the Engine from the native library with the CRC of the package's classes.dex
		assertNotNull(BeeApp.getInstance().engine);
		assertNotNull(new ZipFile(host.app.getApplicationInfo().sourceDir).getEntry("classes.dex"));

		assertEquals(SplashActivity.class, host.launch().getClass());
		host.waitMs(300);
		Bitmap first = BitmapFactory.decodeResource(host.app.getResources(), R.drawable.uft);
		int expected = first.getPixel(first.getWidth() / 2, first.getHeight() / 2);
		assertEquals(expected, host.screen().getPixel(Host.WIDTH / 2, Host.HEIGHT / 2));

		// then the second and third images in turn (90 frames each), the main menu, and the splash is finished
		Activity splash = host.top();
		assertTrue(host.waitFor(6000, () -> MenuTest.shows(host, R.drawable.splash, 400, 60)));
		assertTrue(host.waitFor(6000, () -> MenuTest.shows(host, R.drawable.splash2, 400, 60)));
		assertTrue(host.waitFor(6000, () -> host.top() instanceof BeeDroidStartActivity));
		assertTrue(splash.isDestroyed());
		assertEquals(1, host.stack.size());
		host.close();
	}
}
