/*
 * Tests, under Robolectric, the billing SDK rules that decide a purchase's outcome: the SMS
 * payment path through DonateDataService and its status store, the receipt's form, where the
 * promotion id comes from, and how Market response codes reach the purchase listener. Every
 * outcome the SDK reports goes to one listener that appends to heard, so tests assert the exact
 * sequence of states. The store, listener, observer, requests and override are all static, so
 * forget clears them after each test, and tests that use the SMS store hold
 * DonateDataService.storeLock throughout.
 */
package com.belvaren.sdk.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belvaren.sdk.monetization.exception.PromotionIdException;
import com.belvaren.sdk.monetization.googleinapp.GoogleInAppService;
import com.belvaren.sdk.monetization.googleinapp.ResponseCodes;
import com.belvaren.sdk.monetization.sms.SmsStatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The billing SDK's rules that the buy paths rest on. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The service's static store, shared by every test and every service instance.
	 */
	private final SmsStatusStore store = DonateDataService.smsStatusStore;
	private final List<PurchaseState> heard = new ArrayList<>();
	/**
	 * Records each purchase state in the order the SDK reports it.
	 */
	private final PurchaseListener listener = heard::add;

	@After
	public void forget() {
		// Removes every pending uuid so a later test starts with an empty store.
		for (String uuid : store.getUuids()) store.remove(uuid);
		DonateDataService.purchaseListener = null;
		BillingService.setPurchaseObserver(null);
		BillingService.resetRequests();
		MonetizationSettings.promotionIdOverride = null;
	}

	private DonateDataService donateService() {
		DonateDataService.purchaseListener = listener;
		// The static listener is set before the service is created, so the new service reports to
		// it.
		return Robolectric.buildService(DonateDataService.class).create().bind().get();
	}

	private void start(DonateDataService service, String action, String extra, java.io.Serializable value) {
		Intent intent = new Intent(action);
		// A String goes in as a String extra so the service reads it as text; any other value goes
		// in as a Serializable.
		if (value instanceof String) intent.putExtra(extra, (String) value);
		else intent.putExtra(extra, value);
		service.onStart(intent, 1);
	}

	private void report(String action, String uuid, int result) {
		// The ordered broadcast's initial result code stands for the send or delivery result the
		// receivers read: -1 is RESULT_OK.
		app.sendOrderedBroadcast(new Intent(action).putExtra("sms_uuid", uuid), null, null, null, result, null, null);
		// Runs the queued receivers on the main looper before the test checks their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pay(DonateDataService service, String uuid) {
		ContentValues payment = new ContentValues();
		payment.put("phone", "7132");
		payment.put("body", "BEE " + uuid + " full");
		payment.put("uuid", uuid);
		payment.put("meta_info", "full");
		// Sends the payment text, which adds the uuid to the store and ties it to the listener.
		DonateDataService.sendSms(service, payment, listener);
	}

	@Test
	public void onlyTheMatchingOkAnswerChargesAndFailedReportsCancel() {
		synchronized (DonateDataService.storeLock) {
			DonateDataService service = donateService();
			pay(service, "u1");
			String answer = "com.belvaren.sdk.monetization.SMS.ANSWER";
			// A reply for another uuid, a fail word, a missing space and no message are all
			// ignored.
			for (String text : new String[] {"ok u9", "fail u1", "oku1", null}) start(service, answer, "message", text);
			assertEquals(Arrays.asList(), heard);
			start(service, answer, "message", "ok u1");
			// Only the exact "ok u1" reply charges and marks the answer confirmed.
			assertEquals(Arrays.asList(PurchaseState.MONEY_CHARGED), heard);
			assertTrue(store.isAnswerConfirmed("u1"));

			// A successful send and delivery after the charge mark delivery but report no second
			// state.
			report("com.belvaren.sdk.monetization.SMS_SENT_ACTION", "u1", -1);
			report("com.belvaren.sdk.monetization.SMS_DELIVER", "u1", -1);
			assertTrue(store.isDeliveryConfirmed("u1"));
			assertEquals(1, heard.size());
			// Result 2 on a send report cancels u1 and removes it from the store, the second state
			// in the list below.
			report("com.belvaren.sdk.monetization.SMS_SENT_ACTION", "u1", 2);
			assertFalse(store.contains("u1"));

			pay(service, "u2");
			// A delivery result of 0 cancels u2 as well.
			report("com.belvaren.sdk.monetization.SMS_DELIVER", "u2", 0);
			assertFalse(store.contains("u2"));
			assertEquals(Arrays.asList(PurchaseState.MONEY_CHARGED, PurchaseState.CANCELLED, PurchaseState.CANCELLED), heard);
		}
	}

	/** Reads each event as the system would, when it is sent: the SDK reuses one summary for two events. */
	static final class EventService extends DonateDataService {
		final List<String> events = new ArrayList<>();

		@Override
		public ComponentName startService(Intent event) {
			// The summary is read while the event is sent, before the SDK can change it.
			PurchaseSummary summary = (PurchaseSummary) event.getSerializableExtra("info");
			events.add(summary.transactionId + " " + summary.purchaseState);
			// Passes the event on to the service itself so the listener sees it too.
			onStart(event, 2);
			return event.getComponent();
		}
	}

	@Test
	public void atTheDeadlineTheStatusDecidesTheOutcome() {
		synchronized (DonateDataService.storeLock) {
			DonateDataService.purchaseListener = listener;
			EventService service = Robolectric.buildService(EventService.class).create().bind().get();
			// Five pending payments, each with a different mix of confirmations set below.
			for (String uuid : new String[] {"paid", "answered", "confirmed", "delivered", "silent"}) store.add(uuid, "full");
			store.setAnswerConfirmed("paid");
			store.setHttpConfirmed("paid");
			store.setAnswerConfirmed("answered");
			store.setHttpConfirmed("confirmed");
			store.setDeliveryConfirmed("delivered");
			// their wait is over
			for (String uuid : new String[] {"answered", "confirmed", "delivered", "silent"}) store.getDeadline(uuid).setTime(0);
			DonateDataService.processSmsStatuses(service);
			// Every uuid is removed, "paid" included, though it produces no event.
			assertTrue(store.getUuids().isEmpty());
			service.events.sort(null);
			// Sorted: an answer alone cannot be confirmed, an HTTP confirmation charges, a
			// delivery charges and then reports it cannot confirm, and silence cancels.
			assertEquals(Arrays.asList("answered UNABLE_TO_RECEIVE_CONFIRM", "confirmed MONEY_CHARGED",
					"delivered MONEY_CHARGED", "delivered UNABLE_TO_RECEIVE_CONFIRM", "silent CANCELLED"), service.events);
			heard.sort(null);
			// The listener hears the same five states.
			assertEquals(Arrays.asList(PurchaseState.MONEY_CHARGED, PurchaseState.MONEY_CHARGED, PurchaseState.UNABLE_TO_RECEIVE_CONFIRM,
					PurchaseState.UNABLE_TO_RECEIVE_CONFIRM, PurchaseState.CANCELLED), heard);
		}
	}

	@Test
	public void receiptIsThreeWordsWithAUuidInTheMiddle() {
		String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
		// Three space-separated words with a 36-character uuid in the middle pass.
		assertTrue(MonetizationSettings.isValidReceipt("BEE " + uuid + " full"));
		assertFalse(MonetizationSettings.isValidReceipt(null));
		assertFalse(MonetizationSettings.isValidReceipt("BEE " + uuid));
		assertFalse(MonetizationSettings.isValidReceipt("BEE " + uuid + " full more"));
		// Dropping one character leaves a 35-character uuid, which fails.
		assertFalse(MonetizationSettings.isValidReceipt("BEE " + uuid.substring(1) + " full"));
	}

	@Test
	public void promotionIdComesFromTheManifestOrTheOverrideButNotBoth() throws Exception {
		MonetizationSettings settings = new MonetizationSettings(app);
		// With no manifest entry and no override the id is refused.
		assertPromotionIdRefused(settings);
		MonetizationSettings.promotionIdOverride = "set";
		assertEquals("set", settings.getPromotionId());

		Bundle metaData = new Bundle();
		// An empty manifest value counts as unset, so the override still applies.
		metaData.putString("com.belvaren.sdk.monetization.PROMOTION_ID", "");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("set", settings.getPromotionId());
		metaData.putString("com.belvaren.sdk.monetization.PROMOTION_ID", "listed");
		// A manifest id and an override together are refused.
		assertPromotionIdRefused(settings);
		MonetizationSettings.promotionIdOverride = null;
		assertEquals("listed", settings.getPromotionId());
	}

	private static void assertPromotionIdRefused(MonetizationSettings settings) {
		try {
			// fail runs only if getPromotionId returns; its AssertionError is not caught here,
			// while a PromotionIdException is.
			fail("promotion id " + settings.getPromotionId());
		} catch (PromotionIdException expected) {
		}
	}

	@Test
	public void marketResponseCodesFailOrCancelAndNothingIsBought() {
		BillingService service = Robolectric.buildService(BillingService.class).create().get();
		// Initialising registers the in-app service so Market results reach the listener.
		new GoogleInAppService(app, listener).initialize();
		// by code: OK, USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, DEVELOPER_ERROR, ERROR, unknown
		PurchaseState[] expected = {null, PurchaseState.CANCELLED, PurchaseState.FAILED, null, PurchaseState.FAILED,
				PurchaseState.FAILED, PurchaseState.FAILED, PurchaseState.FAILED};
		for (int code = 0; code < expected.length; code++) {
			heard.clear();
			// Registers request 7 before each code; answering it must remove it.
			BillingService.requestsById.put(7L, new CheckBillingSupportedRequest(service));
			service.onStart(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 7L).putExtra("response_code", code), code);
			assertTrue(BillingService.requestsById.isEmpty());
			// OK and BILLING_UNAVAILABLE report nothing, USER_CANCELED cancels, and the other
			// codes, unknown code 7 included, fail.
			assertEquals("code " + code, expected[code] == null ? Arrays.asList() : Arrays.asList(expected[code]), heard);
		}
		heard.clear();
		// A response for request 8, never registered, reports nothing even with the cancel code 1.
		service.onStart(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 8L).putExtra("response_code", 1), 9);
		// A purchase state change signed with "x" reports nothing either.
		service.onStart(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"orders\":[{\"purchaseState\":0}]}").putExtra("inapp_signature", "x"), 10);
		assertEquals(Arrays.asList(), heard);
	}
}
