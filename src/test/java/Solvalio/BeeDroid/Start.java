/*
 * Runs the app under Robolectric as a scripted session. Each non-blank line of the script that
 * does not start with '#' is split into words and dispatched by its first word, acting through the
 * Host or directly on framework shadows. After launch and after every line, report prints the top
 * activity, any new toast and the message of a showing alert dialog. An action that throws is
 * printed as "cannot:" and the script continues with the next line.
 */
package Solvalio.BeeDroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app from its launcher intent on Robolectric and plays the host's part,
 * reading the user's actions from the script file given as -Dscript and
 * printing what the user sees. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private final Host host = new Host();
	/**
	 * Counts the toasts already reported, so report prints one only when the count has grown.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// The property must name a readable file, or the run stops before the app is launched.
		BufferedReader in = new BufferedReader(new FileReader(System.getProperty("script")));
		System.out.println("> start");
		host.launch();
		report();
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				// After trimming, words are split on runs of whitespace, so w[0] is always the
				// action.
				act(line.split("\\s+"));
			} catch (Exception e) {
				System.out.println("  cannot: " + e);
			}
			report();
		}
	}

	private void act(String[] w) throws Exception {
		switch (w[0]) {
			case "tap": host.tap(f(w[1]), f(w[2])); break;
			case "swipe": host.swipe(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
			case "key": host.back(); break;
			case "launch": host.launch(); break;
			// Takes a fully qualified activity class name, e.g. "open
			// Solvalio.BeeDroid.HelpActivity".
			case "open": host.start(new Intent(host.app, Class.forName(w[1]))); host.settle(); break;
			case "tilt": host.tilt(f(w[1]), f(w[2]), f(w[3])); break;
			case "wait": host.waitMs(Long.parseLong(w[1])); break;
			case "dialog":
				// "yes" clicks the positive button; any other word clicks the negative one.
				dialog().getButton(w[1].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				host.settle();
				break;
			case "type":
				((EditText) view(w[1])).setText(w.length > 2 ? String.join(" ", Arrays.copyOfRange(w, 2, w.length)) : "");
				break;
			case "click": view(w[1]).performClick(); host.settle(); break;
			case "broadcast": {
				Intent intent = extras(new Intent(w[1]), w, 2);
				// A numeric third word sends an ordered broadcast with that initial result code.
				// Extras parsing still starts at that word, but it has no '=' and no key precedes
				// it, so it is skipped there.
				boolean coded = w.length > 2 && w[2].matches("-?\\d+");
				if (coded) host.app.sendOrderedBroadcast(intent, null, null, null, Integer.parseInt(w[2]), null, null);
				else host.app.sendBroadcast(intent);
				host.settle();
				break;
			}
			case "service": {
				Intent intent = extras(new Intent(w[2]), w, 3);
				// The service is created and then given one start command with flags 0 and start
				// id 1.
				Robolectric.buildService(Class.forName(w[1]).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
				host.settle();
				break;
			}
			case "query": {
				// The third word, if present, is passed as the selection, and each row is printed
				// as name=value pairs.
				Cursor c = host.app.getContentResolver().query(Uri.parse(w[1]), null, w.length > 2 ? w[2] : null, null, null);
				if (c == null) { System.out.println("  no rows"); break; }
				while (c.moveToNext()) {
					StringBuilder row = new StringBuilder("  row");
					for (int i = 0; i < c.getColumnCount(); i++) row.append(' ').append(c.getColumnName(i)).append('=').append(c.getString(i));
					System.out.println(row);
				}
				c.close();
				break;
			}
			case "network": {
				ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
				// "on" installs a connected mobile network; any other word leaves no active
				// network.
				shadowOf(cm).setActiveNetworkInfo(w[1].equals("on") ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
				break;
			}
			case "tariff": {
				// the billing server's part: a tariff stored under the currency the game asks for
				com.belvaren.sdk.monetization.data.TariffDatabase db = new com.belvaren.sdk.monetization.data.TariffDatabase(host.app);
				// w[2] and the number w[3] lead the arguments, and w[1] goes last.
				db.addTariff(w[2], Integer.parseInt(w[3]), BeeApp.getInstance().engine.str(3), w[1]);
				db.close();
				break;
			}
			// Uses the activity's managed-dialog id, then settles so the dialog is showing before
			// report.
			case "showdialog": host.top().showDialog(Integer.parseInt(w[1])); host.settle(); break;
			case "prefs": System.out.println("  " + w[1] + " " + host.app.getSharedPreferences(w[1], 0).getAll()); break;
			case "sms": {
				// Clearing the last sent message makes the next "sms" report only messages sent
				// after this one.
				ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
				ShadowSmsManager.TextSmsParams last = sms.getLastSentTextMessageParams();
				System.out.println(last == null ? "  no sms" : "  sms to " + last.getDestinationAddress() + ": " + last.getText());
				sms.clearLastSentTextMessageParams();
				break;
			}
			case "shot":
				try (OutputStream out = new FileOutputStream(w[1])) {
					// PNG is lossless, so the quality value 100 has no effect.
					host.screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				}
				break;
			// The exception is caught in run and printed, and the script continues.
			default: throw new IllegalArgumentException("unknown action " + w[0]);
		}
	}

	private static float f(String s) { return Float.parseFloat(s); }

	/**
	 * key=value words become string extras; a ":int" or ":long" suffix stores a typed value under
	 * the key without the suffix, so "count:int=3" gives int extra "count" = 3. The key "data"
	 * sets the intent's URI instead.
	 */
	private static Intent extras(Intent intent, String[] w, int from) {
		String key = null;
		for (int i = from; i < w.length; i++) {
			int eq = w[i].indexOf('=');
			if (eq < 0) {
				// a word without '=' goes on the previous value: message=ok UUID
				if (key != null && !key.equals("data")) intent.putExtra(key, intent.getStringExtra(key) + " " + w[i]);
				continue;
			}
			key = w[i].substring(0, eq);
			String value = w[i].substring(eq + 1);
			if (key.equals("data")) intent.setData(Uri.parse(value));
			else if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
			else intent.putExtra(key, value);
		}
		return intent;
	}

	private android.view.View view(String idName) {
		// An unknown name, or an id missing from the top activity's views, ends in the exception
		// below.
		int id = host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName());
		android.view.View v = host.top().findViewById(id);
		if (v == null) throw new IllegalStateException("no view " + idName);
		return v;
	}

	private AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is considered, and it must be an AlertDialog that is still
		// showing.
		if (!(d instanceof AlertDialog) || !d.isShowing()) throw new IllegalStateException("no dialog showing");
		return (AlertDialog) d;
	}

	private void report() {
		System.out.println("  screen: " + (host.top() == null ? "none" : host.top().getClass().getSimpleName()));
		if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog's message is printed on every report, so it repeats until the dialog
		// closes.
		if (d instanceof AlertDialog && d.isShowing()) System.out.println("  dialog: " + shadowOf((AlertDialog) d).getMessage());
	}
}
