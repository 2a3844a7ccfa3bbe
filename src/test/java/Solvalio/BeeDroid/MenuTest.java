/*
 * Drives the main menu through a shared Host in Robolectric: each test starts
 * BeeDroidStartActivity, taps screen coordinates and checks the outcome in one of three ways. It
 * compares rendered screen pixels with a reference pixel taken from each drawable, reads static
 * flags and the "BeeApp" preferences, or reads MusicPlayer's private players map by reflection.
 * Tests that check persistence close the host, reset the static flag and start the menu again, so
 * the value seen afterwards can only have come back from saved preferences.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu's jobs, played through the real activities (Options, Sound, Music, High scores, Help). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * JUnit 4 builds a new test-class instance for each test method, so every test gets its own
	 * Host; static fields of the game classes are not covered by this.
	 */
	final Host host = new Host();

	@After
	public void leave() {
		// Runs after every test, passed or failed, so the host is closed even when an assertion
		// throws.
		host.close();
	}

	/** The colour of a drawable at the middle of its top eighth (a plain part of each image). */
	static int tint(int res) {
		// The sample point is centred horizontally at one eighth of the height, using integer
		// division: a 56x42 image is sampled at (28, 5).
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 8);
	}

	static boolean shows(Host host, int res, int x, int y) {
		// This needs exact ARGB equality, so any scaling or blending that changes the screen pixel
		// at (x, y) makes it false.
		return host.screen().getPixel(x, y) == tint(res);
	}

	/**
	 * Reads a private field declared on type; pass null as owner for a static field, as musicPlays
	 * does.
	 */
	static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Whether any of MusicPlayer's tracks plays. */
	static boolean musicPlays() throws Exception {
		// players is static, so the owner is null; its values are MediaPlayers, and an empty map
		// gives false.
		for (Object p : ((Map<?, ?>) field(null, MusicPlayer.class, "players")).values()) {
			if (((MediaPlayer) p).isPlaying()) return true;
		}
		return false;
	}

	/**
	 * Every test reaches the menu this way: start, settle, then 300 ms before the first tap or
	 * pixel check.
	 */
	void menu() {
		host.start(new Intent(host.app, BeeDroidStartActivity.class));
		host.settle();
		host.waitMs(300);
	}

	/** Options at (100, 440); beside it Sound, Music and Help, each seen by its colour at (228|284|340, 431). */
	@Test
	public void optionsShowsAndHidesSoundMusicAndHelp() {
		menu();
		// Without this tap the first check would not show that Sound stays hidden until Options is
		// pressed.
		host.tap(500, 440); // beside every button
		assertFalse(shows(host, R.drawable.sound, 228, 431));
		host.tap(100, 440);
		// All three icons must show within 2000 ms of the Options tap.
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.sound, 228, 431)
				&& shows(host, R.drawable.music, 284, 431) && shows(host, R.drawable.help, 340, 431)));
		// A second tap on Options hides the bar again; only Sound and Help are checked for
		// disappearing.
		host.tap(100, 440);
		assertTrue(host.waitFor(2000, () -> !shows(host, R.drawable.sound, 228, 431) && !shows(host, R.drawable.help, 340, 431)));
		assertTrue(host.top() instanceof BeeDroidStartActivity);
	}

	@Test
	public void soundButtonTogglesEffectsShowsAndSavesItsState() {
		menu();
		host.tap(100, 440);
		// The tap lands 21 px below the colour sample point, inside the Sound button rather than
		// on its top edge.
		host.tap(228, 452);
		assertTrue(BeeDroidStartActivity.sfxMuted);
		// The default is false, so this passes only if true was actually written.
		assertTrue(host.app.getSharedPreferences("BeeApp", 0).getBoolean("sIsSfxMute", false));
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.nsound, 228, 431)));

		// the next start reads the choice back
		host.close();
		// Resetting the static before the restart means a true afterwards must come from
		// preferences.
		BeeDroidStartActivity.sfxMuted = false;
		menu();
		assertTrue(BeeDroidStartActivity.sfxMuted);
		host.tap(100, 440);
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.nsound, 228, 431)));
		host.tap(228, 452);
		assertFalse(BeeDroidStartActivity.sfxMuted);
		// Here the default is true, so only a stored false passes.
		assertFalse(host.app.getSharedPreferences("BeeApp", 0).getBoolean("sIsSfxMute", true));
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.sound, 228, 431)));
	}

	@Test
	public void musicButtonMutesAndResumesMenuMusicAndSavesItsState() throws Exception {
		menu();
		// Menu music starts by itself with the start activity.
		assertTrue(musicPlays());
		host.tap(100, 440);
		host.tap(284, 452);
		assertFalse(musicPlays());
		assertTrue(host.app.getSharedPreferences("BeeApp", 0).getBoolean("sIsMusMute", false));
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.nmusic, 284, 431)));

		host.close();
		BeeDroidStartActivity.musicMuted = false;
		menu();
		assertTrue(BeeDroidStartActivity.musicMuted);
		// A mute restored from preferences keeps the menu music silent from the start.
		assertFalse(musicPlays());
		host.tap(100, 440);
		host.tap(284, 452);
		assertTrue(musicPlays());
		assertFalse(host.app.getSharedPreferences("BeeApp", 0).getBoolean("sIsMusMute", true));
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.music, 284, 431)));
	}

	@Test
	public void highScoresShowsTheTenSavedRowsAndOkReturnsToMenu() {
		HighscoreTable table = new HighscoreTable(host.app);
		// Nine scores p1..p9 worth 10..90 leave the tenth row at its default.
		for (int i = 1; i < 10; i++) table.addScore("p" + i, 10 * i);
		menu();
		// (700, 440) is the High scores button.
		host.tap(700, 440);
		assertTrue(host.top() instanceof HighscoreActivity);
		for (int row = 0; row < 10; row++) {
			// Row r has its name in view "str(2r+1)" and its score in "str(2r+2)": row 0 uses
			// str1/str2, row 9 uses str19/str20.
			int name = host.app.getResources().getIdentifier("str" + (2 * row + 1), "id", host.app.getPackageName());
			int score = host.app.getResources().getIdentifier("str" + (2 * row + 2), "id", host.app.getPackageName());
			// Highest first: row 0 is p9 with 90, row 8 is p1 with 10, and row 9 is the unfilled
			// "no name" with 0.
			assertEquals(row < 9 ? "p" + (9 - row) : "no name", ((TextView) host.top().findViewById(name)).getText().toString());
			assertEquals(Integer.toString(10 * (9 - row)), ((TextView) host.top().findViewById(score)).getText().toString());
		}
		host.top().findViewById(R.id.hsok).performClick();
		host.settle();
		assertTrue(host.top() instanceof BeeDroidStartActivity);
	}

	/** The five help images follow each other about once a second, each in turn; a tap leaves. */
	@Test
	public void helpCyclesItsImagesAboutOnceASecondAndATapReturnsToMenu() {
		menu();
		host.tap(100, 440);
		// Help sits in the Options bar, so the bar is opened first.
		host.tap(340, 452);
		assertTrue(host.top() instanceof HelpActivity);
		int[] images = {R.drawable.hlp1, R.drawable.hlp2, R.drawable.hlp3, R.drawable.hlp4, R.drawable.hlp5};
		List<Integer> seen = new ArrayList<>();
		List<Long> since = new ArrayList<>();
		// Each poll records which help image shows at (400, 114), together with a timestamp, only
		// when it differs from the last one recorded, so each change is counted once.
		host.waitFor(9000, () -> {
			for (int i = 0; i < images.length; i++) {
				if (shows(host, images[i], 400, 114) && (seen.isEmpty() || seen.get(seen.size() - 1) != i)) {
					seen.add(i);
					since.add(System.currentTimeMillis());
				}
			}
			// Six records are the five images plus the wrap back to the first.
			return seen.size() == 6;
		});
		assertEquals(List.of(0, 1, 2, 3, 4, 0), seen);
		// Starting at i = 2 leaves the first interval unchecked; with records at t0..t5 the checks
		// are t2-t1, t3-t2, t4-t3 and t5-t4, each under 1600 ms.
		for (int i = 2; i < 6; i++) assertTrue("image " + seen.get(i - 1) + " held too long", since.get(i) - since.get(i - 1) < 1600);
		host.tap(400, 240);
		assertTrue(host.top() instanceof BeeDroidStartActivity);
	}
}
