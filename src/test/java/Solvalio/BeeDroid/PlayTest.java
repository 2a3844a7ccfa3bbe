/*
 * Plays calibration, free play, name entry and the first comic through the real activities on a
 * Host. The checks read sprite items inside the calibrate view through MenuTest.field, static
 * fields of the game classes, the "BeeApp" and "Highscore" preferences, and screen pixels via
 * MenuTest.shows. Tilts and taps go through the host. Free play is made repeatable by seeding
 * GameplayScene.random and BeeScene.random before the run starts.
 */
package Solvalio.BeeDroid;

import static Solvalio.BeeDroid.MenuTest.field;
import static Solvalio.BeeDroid.MenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;
import java.util.function.DoubleSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calibrate, Free play, Enter name and the first story, played through the real activities. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Each test method gets its own Host and closes it in leave.
	 */
	final Host host = new Host();

	@After
	public void leave() {
		host.close();
	}

	/**
	 * Returns the started activity so tests can reach its views directly.
	 */
	Activity open(Class<? extends Activity> type) {
		Activity a = host.start(new Intent(host.app, type));
		host.settle();
		host.waitMs(300);
		return a;
	}

	/**
	 * The first child of the content view is handed to Host.surfaceOf to reach the GameSurface;
	 * calibrate tests then read CalibrateView's buttons from it.
	 */
	static GameSurface surface(Activity a) {
		return Host.surfaceOf(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; this is the file the options are saved to and read back
	 * from.
	 */
	SharedPreferences prefs() {
		return host.app.getSharedPreferences("BeeApp", 0);
	}

	/** The bee rests at (360, 200) inside the target; the slider's track spans x 200 to 600 at y 48 to 68. */
	@Test
	public void calibrateMovesBeeOnItsLeashTakesCorrectionAndSensitivityAndSavesThem() throws Exception {
		SpriteLayout buttons = (SpriteLayout) field(surface(open(CalibrateActivity.class)), CalibrateView.class, "buttons");
		// Item 111 is the bee; away measures its distance from the rest point (360, 200).
		SpriteItem bee = buttons.findItem(111);
		DoubleSupplier away = () -> Math.hypot(bee.left - 360, bee.top - 200);
		host.tilt(3, 3, 0);
		// A steady tilt pulls the bee out to between 70 and 81 px from rest.
		assertTrue(host.waitFor(2000, () -> away.getAsDouble() > 70 && away.getAsDouble() <= 81));
		host.waitMs(500);
		// 500 ms later it is still within 81 px, so the distance is capped rather than growing.
		assertTrue("the leash holds", host.waitFor(1000, () -> away.getAsDouble() > 70 && away.getAsDouble() <= 81));

		// A tap recentres the bee and takes the current reading as the correction, which the next
		// lines expect to be 27.
		host.tap(400, 240);
		assertEquals(360, bee.left);
		assertEquals(200, bee.top);
		assertEquals(27f, CalibrateActivity.accelCorrection, 0f);
		host.tilt(3, 3, 0); // the same reading now moves the bee sideways only
		assertTrue(host.waitFor(2000, () -> bee.left != 360));
		assertEquals(200, bee.top);

		// The expected values fit offset = x − 200 and sensitivity = 0.1 + offset / 400: a drag to
		// x 300 gives offset 100 and 0.35, and later a drag to x 500 gives offset 300 and 0.85.
		host.swipe(580, 60, 300, 60);
		assertTrue(host.waitFor(2000, () -> Math.abs(CalibrateActivity.sensitivity - 0.35f) < 1e-6));
		host.tap(300, 300); // beside the arrow
		assertTrue(host.top() instanceof CalibrateActivity);
		// (40, 450) is the arrow; leaving through it writes all three preferences checked below.
		host.tap(40, 450);
		assertTrue(host.top() instanceof BeeDroidStartActivity);
		assertEquals(0.35f, prefs().getFloat("sSensitivity", 0), 1e-6);
		assertEquals(27f, prefs().getFloat("sAccelCorrection", 0), 0f);
		assertEquals(100, prefs().getInt("travelerPos", 0));

		// the next start reads them back; the back key saves too
		host.close();
		// Changing the statics before the restart proves the start activity reloads them from
		// preferences.
		CalibrateActivity.sensitivity = 1f;
		CalibrateActivity.accelCorrection = 30f;
		open(BeeDroidStartActivity.class);
		assertEquals(0.35f, CalibrateActivity.sensitivity, 1e-6);
		assertEquals(27f, CalibrateActivity.accelCorrection, 0f);
		buttons = (SpriteLayout) field(surface(open(CalibrateActivity.class)), CalibrateView.class, "buttons");
		// Slider item 50 restores its offset from travelerPos.
		assertEquals(100, buttons.findItem(50).sliderOffset);
		host.swipe(300, 60, 500, 60);
		// Leaving by the back key saves too: offset 300 and sensitivity 0.85.
		host.back();
		assertEquals(300, prefs().getInt("travelerPos", 0));
		assertEquals(0.85f, prefs().getFloat("sSensitivity", 0), 1e-6);
	}

	/** Steered full speed ahead into the wasps with effects off (saved), the run loses its four lives; a tap then opens Enter name. */
	@Test
	public void freePlayEndsOnATapOnceNoLivesAreLeftAndOpensEnterNameWithoutEffectsWhenMuted() throws Exception {
		// The mute is committed before the menu starts, so the start reads it as the saved choice.
		prefs().edit().putBoolean("sIsSfxMute", true).commit();
		open(BeeDroidStartActivity.class);
		// The SoundPool inside the start activity's SoundManager is read by reflection so that
		// Robolectric's shadow can report which effect resources were played.
		SoundPool effects = (SoundPool) field(BeeDroidStartActivity.instance.soundManager, SoundManager.class, "soundPool");
		// Both generators get the same fixed seed, so the run unfolds the same way on every test
		// run.
		GameplayScene.random = new Random(4);
		BeeScene.random = new Random(4);
		// (400, 318) is the Free play button.
		host.tap(400, 318);
		assertTrue(host.top() instanceof GameplayActivity);
		assertTrue(GameplayScene.practiceMode);
		host.tilt(5, -5, 0);
		// The run starts with four lives and a score that is already counting.
		assertTrue(host.waitFor(2000, () -> HudRenderer.lives == 4 && HighscoreTable.lastScore > 0));
		// Losing all lives may take up to 90 s of simulated play.
		assertTrue(host.waitFor(90000, () -> HudRenderer.lives <= 0));
		// The test expects scores to grow only in steps of 5.
		assertEquals(0, HighscoreTable.lastScore % 5);
		for (int sound : new int[] {R.raw.get_hurt, R.raw.game_over, R.raw.take_flower, R.raw.take_bonus, R.raw.win}) {
			assertFalse(shadowOf(effects).wasResourcePlayed(sound));
		}
		// Once no lives are left, a tap ends the run and opens Enter name.
		host.tap(400, 240);
		assertTrue(host.top() instanceof EnterNameActivity);
		assertEquals("You've got " + HighscoreTable.lastScore + ". Enter your name please.",
				((TextView) host.top().findViewById(R.id.enter_name_str)).getText().toString());
	}

	@Test
	public void backKeyEndsFreePlayInEnterNameWhenTheScoreQualifiesElseInTheMenu() {
		HighscoreTable table = new HighscoreTable(host.app);
		// Ten rows of 1,000,000 fill the table, so a fresh free-play score cannot qualify and back
		// returns to the menu.
		for (int i = 0; i < 10; i++) table.addScore("pro", 1000000);
		open(BeeDroidStartActivity.class);
		host.tap(400, 318);
		assertTrue(host.waitFor(3000, () -> HighscoreTable.lastScore > 0));
		host.back();
		assertTrue(host.waitFor(2000, () -> host.top() instanceof BeeDroidStartActivity));

		// Clearing the "Highscore" file empties the table, so the next score qualifies and back
		// leads to Enter name.
		host.app.getSharedPreferences("Highscore", 0).edit().clear().commit();
		host.tap(400, 318);
		assertTrue(host.waitFor(3000, () -> host.top() instanceof GameplayActivity && HighscoreTable.lastScore > 0));
		host.back();
		assertTrue(host.waitFor(2000, () -> host.top() instanceof EnterNameActivity));
	}

	@Test
	public void enterNameShowsScoreAndLastNameAndOkInsertsItAndOpensHighScores() {
		HighscoreTable table = new HighscoreTable(host.app);
		table.addScore("Ann", 300);
		table.addScore("Bob", 100);
		// lastScore is set before the activity opens, because its prompt text is built from it.
		HighscoreTable.lastScore = 200;
		Activity enter = open(EnterNameActivity.class);
		assertEquals("You've got 200. Enter your name please.", ((TextView) enter.findViewById(R.id.enter_name_str)).getText().toString());
		// With no earlier name saved, the field offers "Beekeeper".
		assertEquals("Beekeeper", ((EditText) enter.findViewById(R.id.edit)).getText().toString());
		((EditText) enter.findViewById(R.id.edit)).setText("Cy");
		enter.findViewById(R.id.ok).performClick();
		host.settle();
		assertTrue(host.top() instanceof HighscoreActivity);
		// 200 lands in the second row (str3/str4), between Ann's 300 and Bob's 100, and Bob moves
		// down to the third row.
		assertEquals("Cy", ((TextView) host.top().findViewById(R.id.str3)).getText().toString());
		assertEquals("200", ((TextView) host.top().findViewById(R.id.str4)).getText().toString());
		assertEquals("Bob", ((TextView) host.top().findViewById(R.id.str5)).getText().toString());

		enter = open(EnterNameActivity.class);
		// A later Enter name offers the last name that was entered.
		assertEquals("Cy", ((EditText) enter.findViewById(R.id.edit)).getText().toString());
	}

	/** With no run counted, Story opens the comic: comix1 panning, then comix2; a tap skips to the level map. */
	@Test
	public void firstStoryOpensThePannedComicAndATapSkipsToTheLevelMap() {
		open(BeeDroidStartActivity.class);
		host.tap(400, 240);
		assertTrue(host.top() instanceof ComixActivity);
		// The first panel is recognised by its colour at (20, 20).
		assertTrue(host.waitFor(2000, () -> shows(host, R.drawable.comix1, 20, 20)));
		Bitmap before = host.screen();
		host.waitMs(2000);
		Bitmap after = host.screen();
		assertTrue(shows(host, R.drawable.comix1, 20, 20));
		// Two frames taken 2 s apart, both still showing comix1, must differ, which shows the
		// frame moves.
		assertFalse("the frame pans", before.sameAs(after));
		// comix2 must follow within 8 s.
		assertTrue(host.waitFor(8000, () -> shows(host, R.drawable.comix2, 20, 20)));
		host.tap(400, 240);
		assertTrue(host.waitFor(2000, () -> host.top() instanceof LevelSelectActivity));
	}
}
