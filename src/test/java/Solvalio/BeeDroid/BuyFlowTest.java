/*
 * Robolectric tests of buying more levels, driven by taps through Host. Each entry point must open
 * the buy dialog once. Offline runs and runs without a tariff must toast. A stored tariff must
 * send a text message, and its answer must raise maxPL from 5 to 10. An undelivered report must
 * grant nothing. The app's own SMS purchase must toast each send and delivery result. The test
 * plays the server and the network itself: it stores the tariff, starts the answer service and
 * broadcasts the message reports.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.belvaren.sdk.monetization.DonateDataService;
import com.belvaren.sdk.monetization.MonetizationInitializer;
import com.belvaren.sdk.monetization.data.TariffDatabase;
import com.belvaren.sdk.monetization.exception.PromotionIdException;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Buying more levels through the real screens; the test stands in for the billing server and the phone network. */
@RunWith(RobolectricTestRunner.class)
public class BuyFlowTest {
	private final Host host = new Host();
	/**
	 * The shadow keeps the last message sent. menu() clears it, so each test starts with no
	 * earlier message.
	 */
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	@After
	public void endPayments() {
		// the SDK's status loop ends once nothing is left to watch
		for (String uuid : DonateDataService.smsStatusStore.getUuids()) DonateDataService.smsStatusStore.remove(uuid);
	}

	private BeeDroidStartActivity menu() {
		sms.clearLastSentTextMessageParams();
		return (BeeDroidStartActivity) host.start(new Intent(host.app, BeeDroidStartActivity.class));
	}

	/**
	 * Stores a tariff with the code "BEE" and the short number "7132". The later asserts expect
	 * exactly these as the message's prefix and destination. Without a tariff, the flow toasts
	 * that the country is not available.
	 */
	private void storeTariff() {
		TariffDatabase db = new TariffDatabase(host.app);
		db.addTariff("BEE", 100, BeeApp.getInstance().engine.str(3), "7132");
		db.close();
	}

	private int maxPL() {
		// The default of 5 means no purchase has been granted yet. A granted purchase raises it to
		// 10.
		return host.app.getSharedPreferences("BeeApp", 0).getInt("maxPL", 5);
	}

	private String toastAfter(Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		// Exactly one toast must come from the action, so an extra or missing toast fails here.
		assertEquals(before + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the action and answers the one dialog it shows, if any: the number of dialogs shown. */
	private int dialogsAfter(Runnable action) {
		// Both taps run before the dialog is answered. A count of 1 therefore proves that a second
		// tap while the dialog is up opens nothing more.
		int before = ShadowDialog.getShownDialogs().size();
		action.run();
		int shown = ShadowDialog.getShownDialogs().size() - before;
		if (shown > 0) button(AlertDialog.BUTTON_NEGATIVE);
		return shown;
	}

	private void button(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must still be showing; a button on a closed dialog would prove nothing.
		assertTrue(d.isShowing());
		((AlertDialog) d).getButton(which).performClick();
		host.settle();
	}

	/**
	 * Waits up to 1000 times 20 ms, about 20 s, until a message is sent and a receiver is
	 * registered for its delivery intent. Only then can report() reach that receiver.
	 */
	private ShadowSmsManager.TextSmsParams awaitSms() {
		// the SDK's worker sends the message, then listens for its reports
		for (int i = 0; i < 1000 && !(sms.getLastSentTextMessageParams() != null && shadowOf(host.app).hasReceiverForIntent(
				shadowOf(sms.getLastSentTextMessageParams().getDeliveryIntent()).getSavedIntent())); i++) host.waitMs(20);
		assertNotNull("no text message sent", sms.getLastSentTextMessageParams());
		return sms.getLastSentTextMessageParams();
	}

	private void report(PendingIntent pi, int result) {
		// An ordered broadcast carries the result code, which the receiver reads as the message's
		// sent or delivery status.
		host.app.sendOrderedBroadcast(shadowOf(pi).getSavedIntent(), null, null, null, result, null, null);
		host.settle();
	}

	@Test
	public void eachEntryPointOpensTheBuyDialogOnce() {
		storeTariff();
		menu();
		// The menu's buy spot at (670, 110), tapped twice.
		assertEquals(1, dialogsAfter(() -> { host.tap(670, 110); host.tap(670, 110); }));

		host.start(new Intent(host.app, LevelSelectActivity.class));
		host.waitMs(500);
		// the sale screen's second flower lies on screen; the first shows once the map is swiped left
		assertEquals(1, dialogsAfter(() -> { host.tap(560, 200); host.tap(560, 200); }));
		// Swiping left moves the map so that the first flower is on screen.
		host.swipe(700, 240, 100, 240);
		host.waitMs(300);
		assertEquals(1, dialogsAfter(() -> { host.tap(640, 150); host.tap(640, 150); }));

		LevelSelectActivity.instance.startLevel(4);
		host.settle();
		host.waitMs(500);
		assertTrue(host.top() instanceof GameplayActivity);
		HudRenderer.won = true; // stands in for flying level 5 to its end
		// Winning is simulated, and this tap moves on to the screen whose buy spot is tapped next.
		host.tap(100, 300);
		host.waitMs(300);
		assertEquals(1, dialogsAfter(() -> { host.tap(700, 100); host.tap(700, 100); }));
	}

	@Test
	public void offlineTheFlowSaysSoAndOpensAgain() {
		menu();
		// A null active network makes the device offline. The second tap checks that the flow can
		// start again after the toast.
		shadowOf((ConnectivityManager) host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("Internet connection is not present", toastAfter(() -> host.tap(670, 110)));
		assertEquals("Internet connection is not present", toastAfter(() -> host.tap(670, 110)));
	}

	@Test
	public void withoutTariffTheCountryIsNotAvailable() {
		menu();
		assertEquals("Your country is not available", toastAfter(() -> host.tap(670, 110)));
		assertEquals("Your country is not available", toastAfter(() -> host.tap(670, 110)));
	}

	@Test
	public void storedTariffIsPaidByTextMessageAndTheAnswerOpensFiveLevels() throws Exception {
		storeTariff();
		// Five opened levels are stored, so the granted purchase is expected to bring the count to
		// 6.
		host.app.getSharedPreferences("BeeApp", 0).edit().putInt("mOpenedLevels", 5).commit();
		BeeDroidStartActivity menu = menu();
		LevelSelectActivity map = (LevelSelectActivity) host.start(new Intent(host.app, LevelSelectActivity.class));
		host.waitMs(500);
		host.tap(560, 200);
		assertEquals("Ar\u0435 you want to buy next levels? 0.01)?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The negative button closes the dialog without sending anything.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		host.tap(560, 200);
		assertEquals("please wait...", toastAfter(() -> button(AlertDialog.BUTTON_POSITIVE)));
		ShadowSmsManager.TextSmsParams sent = awaitSms();
		assertEquals("7132", sent.getDestinationAddress());
		// The text is "BEE", then the map's message, then "full". Sending alone grants nothing, so
		// maxPL stays 5.
		assertEquals("BEE " + map.message + " full", sent.getText());
		assertEquals(5, maxPL());

		// This plays the server's answer: the "message" extra is "ok" followed by the map's
		// message. It raises maxPL to 10, sets "charged" and opens a sixth level.
		host.app.startService(new Intent("com.belvaren.sdk.monetization.SMS.ANSWER")
				.setClass(host.app, DonateDataService.class).putExtra("message", "ok " + map.message));
		host.settle();
		assertEquals(10, maxPL());
		assertTrue(host.app.getSharedPreferences("BeeApp", 0).getBoolean("charged", false));
		assertEquals(6, LevelMapRenderer.openedLevels);
		// The tracker's records field is read by reflection. The last entry must be the purchase
		// event.
		Field records = com.google.android.apps.analytics.GoogleAnalyticsTracker.class.getDeclaredField("records");
		records.setAccessible(true);
		List<?> logged = (List<?>) records.get(menu.tracker);
		assertEquals("event " + BeeApp.getInstance().engine.str(1) + " GetJar Gold", logged.get(logged.size() - 1));
		// the sale screen moved on to level 10
		assertEquals(0, dialogsAfter(() -> host.tap(560, 200)));
	}

	@Test
	public void undeliveredPaymentShowsTheCancelToastAndGrantsNothing() {
		storeTariff();
		menu();
		host.tap(670, 110);
		button(AlertDialog.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sent = awaitSms();
		// A canceled delivery report toasts the engine's string 0 and leaves maxPL at 5. It also
		// empties the status store, so nothing is left to watch.
		assertEquals(BeeApp.getInstance().engine.str(0), toastAfter(() -> report(sent.getDeliveryIntent(), Activity.RESULT_CANCELED)));
		assertEquals(5, maxPL());
		assertTrue(DonateDataService.smsStatusStore.getUuids().isEmpty());
	}

	@Test
	public void withoutPromotionIdTheAppStartsAnyway() {
		try {
			// Without a promotion id the initializer throws. Launching must still reach the splash
			// screen.
			new MonetizationInitializer(host.app);
			throw new AssertionError("a promotion id was found");
		} catch (PromotionIdException expected) {
		}
		assertTrue(host.launch() instanceof SplashActivity);
	}

	@Test
	public void ownTextMessagePurchaseAndDemoDialog() {
		BeeDroidStartActivity menu = menu();
		// Dialog 3 is the app's own purchase. Its positive button sends the text to 4449.
		menu.showDialog(3);
		assertEquals("please wait...", toastAfter(() -> button(AlertDialog.BUTTON_POSITIVE)));
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("4449", sent.getDestinationAddress());
		assertEquals("drsamsung beesway", sent.getText());
		// Sent reports toast by result code: OK gives "SMS sent", and no service gives "No
		// service".
		assertEquals("SMS sent", toastAfter(() -> report(sent.getSentIntent(), Activity.RESULT_OK)));
		assertEquals("No service", toastAfter(() -> report(sent.getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE)));
		// The flag is set first so the test can check that a failed delivery clears it again.
		menu.showingDialog = true;
		assertEquals("SMS not delivered", toastAfter(() -> report(sent.getDeliveryIntent(), Activity.RESULT_CANCELED)));
		assertFalse(menu.showingDialog);
		// A failed delivery grants nothing. A successful one then raises maxPL to 10.
		assertEquals(5, maxPL());
		assertEquals("SMS delivered", toastAfter(() -> report(sent.getDeliveryIntent(), Activity.RESULT_OK)));
		assertEquals(10, maxPL());

		// Dialog 2's positive button toasts that the country is not available.
		menu.showDialog(2);
		assertEquals("Your country is not available", toastAfter(() -> button(AlertDialog.BUTTON_POSITIVE)));
		menu.showDialog(2);
		// The negative button finishes the menu activity.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(menu.isFinishing() || menu.isDestroyed());
	}
}
