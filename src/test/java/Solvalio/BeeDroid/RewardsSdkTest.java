/*
 * Exercises the rewards SDK's transaction storage from outside the app: through the content
 * provider at PROVIDER, the sync broadcast handled by TransactionReceiver, package-added
 * broadcasts, and TransactionDatabase directly. Rows made with tx always carry "other.wallet" as
 * the source and false as the logged flag. query flattens each provider row into space-separated
 * column text, so whole rows can be compared as strings. One test serves an APK from a loopback
 * HTTP server to APKInstaller and checks where the downloaded file lands.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.rewards.APKInstaller;
import com.beltetor.sdk.rewards.storage.TransactionRecord;
import com.beltetor.sdk.rewards.storage.TransactionDatabase;
import com.beltetor.sdk.rewards.storage.TransactionReceiver;
import com.beltetor.sdk.rewards.storage.TransactionType;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rewards SDK's storage as other apps and the system reach it: provider, sync broadcast, package monitor. */
@RunWith(RobolectricTestRunner.class)
public class RewardsSdkTest {
	static final Uri PROVIDER = Uri.parse("content://Solvalio.BeeDroid.RewardsSDKContentProvider");
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The selection names the table to read ("TRANSACTIONS" or "PACKAGENAMES") rather than giving
	 * a SQL clause. Columns are joined with single spaces, and a null column appears as "null"
	 * because StringBuilder.append writes that text.
	 */
	List<String> query(String selection) {
		List<String> rows = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(PROVIDER, null, selection, null, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : " ").append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/**
	 * Rows read back as "id time source type coins item logged", with false shown as 0, e.g.
	 * "…0001 10 other.wallet DOWNLOAD 40 some.game 0".
	 */
	static TransactionRecord tx(String id, long time, TransactionType type, int coins, String item) {
		return new TransactionRecord(UUID.fromString(id), time, "other.wallet", type, coins, item, false);
	}

	/**
	 * Fixed UUIDs let expected rows be written out as plain text.
	 */
	static final String ID1 = "00000000-0000-0000-0000-000000000001", ID2 = "00000000-0000-0000-0000-000000000002";

	/**
	 * The timestamp is a long extra and the coin delta an int extra; the ID is left off when id is
	 * null so that a refused broadcast can be tested.
	 */
	Intent sync(String id) {
		Intent intent = new Intent("getjar.gc.sync").putExtra("TransactionTimestamp", 1000L)
				.putExtra("TransactionHostingAppPackageName", "other.wallet").putExtra("TransactionType", "DOWNLOAD")
				.putExtra("TransactionCoinDelta", 25).putExtra("TransactionPackageNameOrProductID", "some.game");
		return id == null ? intent : intent.putExtra("TransactionID", id);
	}

	@Test
	public void otherAppsQueryTransactionsAndPackageNamesAndNothingElse() {
		TransactionDatabase db = new TransactionDatabase(app);
		db.insertTransaction(tx(ID1, 10, TransactionType.DOWNLOAD, 40, "some.game"));
		db.insertTransaction(tx(ID2, 20, TransactionType.PURCHASE, -15, "sword"));
		db.close();

		// Rows come back newest first: ID2 at time 20 before ID1 at time 10.
		assertEquals(Arrays.asList(ID2 + " 20 other.wallet PURCHASE -15 sword 0", ID1 + " 10 other.wallet DOWNLOAD 40 some.game 0"),
				query("TRANSACTIONS"));
		// Only the DOWNLOAD item becomes a package name; the purchased "sword" does not, and the
		// row has more columns after the name.
		assertEquals(1, query("PACKAGENAMES").size());
		assertTrue(query("PACKAGENAMES").get(0).startsWith("some.game "));
		// The table name is matched case-sensitively, and a lowercase name or null selection
		// throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> query("transactions"));
		assertThrows(IllegalArgumentException.class, () -> query(null));
	}

	@Test
	public void syncBroadcastStoresItsTransactionAndOneWithoutIdIsRefused() {
		app.sendBroadcast(sync(ID1));
		// Idling the main looper delivers the broadcast to its receiver before the rows are
		// queried.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(ID1 + " 1000 other.wallet DOWNLOAD 25 some.game 0"), query("TRANSACTIONS"));

		// Without TransactionID this broadcast stores nothing, so the count stays at 1.
		app.sendBroadcast(sync(null).putExtra("TransactionPackageNameOrProductID", "other.game"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, query("TRANSACTIONS").size());
	}

	@Test
	public void addedPackageEarnsItsCoinsOnlyOnceTheSdkIsConfiguredAndTheAppWaitedForIt() {
		new Host();
		// The installed-app preferences map "some.game" to 30 coins to be earned once that package
		// is added.
		app.getSharedPreferences("GetJarSDKInstalledAppPrefs", 0).edit().putInt("some.game", 30).commit();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:some.game"));
		app.sendBroadcast(added);
		shadowOf(Looper.getMainLooper()).idle();
		// Before any SdkContext is built, the added package writes neither a transaction nor a
		// package name.
		assertEquals(0, query("TRANSACTIONS").size() + query("PACKAGENAMES").size());

		new SdkContext(app, "app-id", "auth-token");
		app.sendBroadcast(added);
		// "not.waited" has no preference entry, so it adds a package name but no transaction.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:not.waited")));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = query("TRANSACTIONS");
		assertEquals(1, rows.size());
		// The earned row's source is this app's own package, and its delta is the 30 coins that
		// were waited for.
		assertTrue(rows.get(0), rows.get(0).endsWith(" " + app.getPackageName() + " DOWNLOAD 30 some.game 0"));
		assertEquals(2, query("PACKAGENAMES").size());
		// The entry is removed once paid, so a second install of the same package cannot earn
		// again.
		assertFalse(app.getSharedPreferences("GetJarSDKInstalledAppPrefs", 0).contains("some.game"));
		TransactionDatabase db = new TransactionDatabase(app);
		assertEquals(30, db.getCoinTotal());
		assertTrue(db.getPackageNames().contains("not.waited"));
		db.close();
	}

	@Test
	public void insertsKeepTheirRulesAndTheCoinTotal() {
		TransactionDatabase db = new TransactionDatabase(app);
		// Inserting the same ID twice returns true both times, yet keeps one row and counts 300
		// only once.
		assertTrue(db.insertTransaction(tx(ID1, 1, TransactionType.DOWNLOAD, 300, "a.game")));
		assertTrue(db.insertTransaction(tx(ID1, 2, TransactionType.DOWNLOAD, 300, "a.game")));
		assertEquals(300, db.getCoinTotal());
		assertEquals(1, db.getTransactions().size());
		assertEquals(Arrays.asList("a.game"), db.getPackageNames());

		// A DOWNLOAD with a negative delta and a PURCHASE with a positive one each throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> db.insertTransaction(tx(ID2, 3, TransactionType.DOWNLOAD, -1, "b.game")));
		assertThrows(IllegalStateException.class, () -> db.insertTransaction(tx(ID2, 3, TransactionType.PURCHASE, 1, "sword")));
		db.insertTransaction(tx(ID2, 3, TransactionType.PURCHASE, -100, "sword"));
		db.insertTransaction(tx(UUID.randomUUID().toString(), 4, TransactionType.DOWNLOAD, 300, "c.game"));
		// 300 − 100 + 300 = 500.
		assertEquals(500, db.getCoinTotal());
		// At a total of 500 a +1 download still goes in, making 501; at 501 the next +1 throws,
		// and the refused "e.game" leaves no package name.
		db.insertTransaction(tx(UUID.randomUUID().toString(), 5, TransactionType.DOWNLOAD, 1, "d.game"));
		assertThrows(IllegalStateException.class,
				() -> db.insertTransaction(tx(UUID.randomUUID().toString(), 6, TransactionType.DOWNLOAD, 1, "e.game")));
		db.insertTransaction(tx(UUID.randomUUID().toString(), 7, TransactionType.PURCHASE, -1, "shield"));
		assertEquals(500, db.getCoinTotal());
		assertEquals(Arrays.asList("a.game", "c.game", "d.game"), db.getPackageNames());
		db.close();
	}

	@Test
	public void truncationKeepsTheNewest499AndTheCoinTotal() {
		TransactionDatabase db = new TransactionDatabase(app);
		// 499 zero-coin rows with timestamps 3..501 are all kept by the first truncation.
		for (int i = 3; i <= 501; i++) db.insertTransaction(tx(UUID.randomUUID().toString(), i, TransactionType.DOWNLOAD, 0, "g" + i));
		db.truncateTransactions(app);
		assertEquals(499, db.getTransactions().size());

		// Two older rows worth 3 and 4 make 501 ordinary rows. Truncation drops the two oldest,
		// keeps 499, and appends one TRUNCATE row holding their 3 + 4 = 7 coins, so the total
		// stays 7.
		db.insertTransaction(tx(ID1, 1, TransactionType.DOWNLOAD, 3, "old.game"));
		db.insertTransaction(tx(ID2, 2, TransactionType.DOWNLOAD, 4, "older.game"));
		db.truncateTransactions(app);
		List<TransactionRecord> kept = db.getTransactions();
		assertEquals(500, kept.size());
		// Index 498 is the oldest row kept (timestamp 3); the TRUNCATE row sorts last at index
		// 499.
		assertEquals(3, kept.get(498).getTimestamp());
		TransactionRecord truncation = kept.get(499);
		assertEquals(TransactionType.TRUNCATE, truncation.getType());
		assertEquals(7, truncation.getCoinDelta());
		assertTrue(truncation.getLogged());
		assertEquals(app.getPackageName(), truncation.getSourcePackageName());
		assertEquals(7, db.getCoinTotal());

		// above 500 coins the truncation row still goes in, with its positive delta
		db.insertTransaction(tx(UUID.randomUUID().toString(), 2, TransactionType.DOWNLOAD, 494, "big.game"));
		db.truncateTransactions(app);
		assertEquals(500, db.getTransactions().size());
		assertEquals(501, db.getTransactions().get(499).getCoinDelta());
		assertEquals(501, db.getCoinTotal());
		db.close();
	}

	@Test
	public void receiverRefusesMissingOrBadExtrasWithoutCrashingAndIgnoresOtherActions() {
		// Calling onReceive directly runs the receiver without any broadcast delivery.
		TransactionReceiver receiver = new TransactionReceiver();
		// Each required extra is removed in turn from an otherwise valid intent.
		for (String key : new String[] {"TransactionHostingAppPackageName", "TransactionType", "TransactionPackageNameOrProductID"}) {
			Intent intent = sync(ID1);
			intent.removeExtra(key);
			receiver.onReceive(app, intent);
		}
		// An empty ID, a non-UUID ID and an unknown type are each refused.
		for (String[] bad : new String[][] {{"TransactionID", ""}, {"TransactionID", "42"}, {"TransactionType", "GIFT"}}) {
			receiver.onReceive(app, sync(ID1).putExtra(bad[0], bad[1]));
		}
		receiver.onReceive(app, new Intent("getjar.gc.sync"));
		receiver.onReceive(app, sync(ID1).setAction("getjar.gc.other"));
		// None of these stored a row, and none of them threw out of onReceive.
		assertEquals(0, query("TRANSACTIONS").size());
	}

	/** The rewards page's install link: the APK is fetched from a server on this machine. */
	@Test
	public void downloadedApkStaysInTheAppsOwnFilesForTheInstaller() throws Exception {
		byte[] apk = "apk bytes".getBytes();
		// Port 0 lets the system pick a free port, and the server listens on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			String apkUri = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/app";
			// The APK address travels URL-encoded as the apkUri parameter of the page string given
			// to the installer.
			new APKInstaller(null, null, new SdkContext(app, "app-id", "auth-token"), "page?apkUri=" + URLEncoder.encode(apkUri, "UTF-8")).download();
			Intent install = null;
			// This polls every 20 ms for up to 5 s, idling the main looper each time, until the
			// installer starts an activity; if none starts, install stays null and the test fails
			// below.
			for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				install = shadowOf(app).getNextStartedActivity();
			}
			File file = new File(install.getData().getPath());
			// The file must sit directly in the app's own files directory and hold exactly the
			// served bytes.
			assertEquals(app.getFilesDir(), file.getParentFile());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void providerTakesNoWritesFromOutside() {
		TransactionDatabase db = new TransactionDatabase(app);
		db.insertTransaction(tx(ID1, 10, TransactionType.DOWNLOAD, 40, "some.game"));
		db.close();
		ContentValues values = new ContentValues();
		values.put("transactionID", ID2);
		// insert returns null, and update and delete report 0 rows, leaving the one stored row
		// untouched.
		assertNull(app.getContentResolver().insert(PROVIDER, values));
		assertEquals(0, app.getContentResolver().update(PROVIDER, values, "TRANSACTIONS", null));
		assertEquals(0, app.getContentResolver().delete(PROVIDER, "TRANSACTIONS", null));
		assertEquals(1, query("TRANSACTIONS").size());
	}
}
