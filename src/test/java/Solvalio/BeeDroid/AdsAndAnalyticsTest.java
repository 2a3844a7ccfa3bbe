/*
 * Robolectric tests that drive the app through Host. A boot broadcast must load the push-ad page
 * exactly once, as counted in the "PushAds" preferences. Pixel checks on the composed screen
 * follow the banner as it moves between the menu, the level map and the game. The analytics
 * tracker's new records must open and close with the menu's session. AdManager on its own must
 * keep a single view in a single container until it is destroyed.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvaren.sdk.monetization.PurchaseState;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mobclix.android.sdk.MobclixAdView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push ads from boot, the banner on the menu, game and level map, and the analytics tracker. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
	/**
	 * adAt compares exact pixel values, so any other shade at the spot counts as "no ad".
	 */
	static final int AD = Color.rgb(0x20, 0x60, 0xc0);
	final Host host = new Host();

	@Test
	public void bootCompletedLoadsThePushAdPageOnce() {
		// The broadcast is handled on the main looper, so idling it runs the receiver before the
		// count is read.
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, host.app.getSharedPreferences("PushAds", 0).getInt("loads", 0));
	}

	/** Whether the screen shows the ad at (x, y), waiting up to 5 s for it to come or go. */
	boolean adAt(int x, int y, boolean expected) {
		// At most 100 waits of 50 ms, about 5 s. The loop ends early once presence matches the
		// expected state. The check is repeated afterwards because running out of tries can leave
		// a mismatch.
		for (int i = 0; i < 100 && (host.screen().getPixel(x, y) == AD) != expected; i++) host.waitMs(50);
		return (host.screen().getPixel(x, y) == AD) == expected;
	}

	BeeDroidStartActivity menu() {
		return (BeeDroidStartActivity) host.start(new Intent(host.app, BeeDroidStartActivity.class));
	}

	@Test
	public void bannerShowsOnMenuLevelMapAndGameOnceTheMapWasOpenedBefore() {
		// On a first run, before "sRunCount" is stored, the menu adds no banner child.
		BeeDroidStartActivity first = menu();
		assertEquals(0, first.adContainer.getChildCount());
		first.finish();
		host.settle();

		// With "sRunCount" stored as 1, the next menu start is expected to place the banner at its
		// top left.
		host.app.getSharedPreferences("BeeApp", 0).edit().putInt("sRunCount", 1).commit();
		BeeDroidStartActivity menu = menu();
		assertTrue("menu top", adAt(20, 10, true));
		// The view is kept so that, after the menu ends, the test can check that it is detached
		// and blank.
		MobclixAdView ad = (MobclixAdView) menu.adContainer.getChildAt(0);

		menu.startLevelSelect();
		host.settle();
		LevelSelectActivity map = (LevelSelectActivity) host.top();
		// The banner leaves the menu's container and appears at the map's right edge (x 780 of
		// 800) and not at the left.
		assertEquals(0, menu.adContainer.getChildCount());
		assertTrue("map right", adAt(780, 10, true) && adAt(20, 10, false));

		map.startLevel(0);
		host.settle();
		// In the game the banner sits at the bottom left (y 470 of 480), and the map's container
		// is emptied.
		assertTrue("game bottom left", host.top() instanceof GameplayActivity && adAt(20, 470, true));
		assertEquals(0, map.adContainer.getChildCount());

		host.top().finish();
		map.finish();
		host.settle();
		// Once the game and map finish, the menu shows the banner at its top again.
		assertTrue("menu top again", adAt(20, 10, true));
		menu.finish();
		host.settle();
		assertNull(ad.getParent());
		Bitmap drawn = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);
		ad.draw(new Canvas(drawn));
		// A pixel value of 0 is fully transparent, so the destroyed view draws nothing.
		assertEquals(0, drawn.getPixel(10, 10));
	}

	@Test
	public void trackerRunsWithTheMenuAndRecordsLevelsAndPurchases() {
		// The tracker is a shared instance that keeps records from earlier tests, so only the
		// records added after this count are compared.
		int before = GoogleAnalyticsTracker.getInstance().records().size();
		BeeDroidStartActivity menu = menu();
		// The static level is set before the game starts, so the page recorded is "/level 7".
		GameplayActivity.level = 7;
		host.start(new Intent(host.app, GameplayActivity.class));
		// A charged purchase state is fed straight to the engine to produce the purchase event.
		BeeApp.getInstance().engine.onPurchaseStateChanged(PurchaseState.MONEY_CHARGED);
		host.top().finish();
		host.settle();
		menu.finish();
		host.settle();
		String account = BeeApp.getInstance().engine.str(4);
		List<String> records = GoogleAnalyticsTracker.getInstance().records();
		assertEquals(Arrays.asList("start " + account, "page /level 7", "event " + BeeApp.getInstance().engine.str(1) + " GetJar Gold",
				"stop " + account), records.subList(before, records.size()));
	}

	/**
	 * Built with null, AdManager has no view to show until createAdView has run.
	 */
	@Test
	public void adManagerKeepsOneViewInOneContainerUntilDestroyed() {
		AdManager ads = new AdManager(null);
		RelativeLayout a = new RelativeLayout(host.app), b = new RelativeLayout(host.app);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(300, 50);
		ads.showAd(a, lp);
		assertEquals(0, a.getChildCount());

		// After this, showAd adds the view to the first container.
		ads.createAdView(host.app);
		ads.showAd(a, lp);
		View view = a.getChildAt(0);
		// A second createAdView keeps the same view. Showing it in b takes it out of a, so it is
		// never in two parents.
		ads.createAdView(host.app);
		ads.showAd(b, lp);
		assertEquals(0, a.getChildCount());
		assertSame(view, b.getChildAt(0));

		// Calling hideAd twice must not fail. Afterwards showAd puts the same view back.
		ads.hideAd();
		ads.hideAd();
		assertEquals(0, b.getChildCount());
		ads.showAd(a, lp);
		assertSame(view, a.getChildAt(0));

		// destroyAd removes the view. showAd then adds nothing until createAdView builds a
		// different view.
		ads.destroyAd();
		assertEquals(0, a.getChildCount());
		ads.showAd(b, lp);
		assertEquals(0, b.getChildCount());
		ads.createAdView(host.app);
		ads.showAd(b, lp);
		assertNotSame(view, b.getChildAt(0));
	}
}
