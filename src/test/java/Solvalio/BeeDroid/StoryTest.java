/*
 * Plays the game end to end under Robolectric through Host's taps, swipes, tilts and screen reads,
 * checking what a user would see and what progress the game stores. Tests seed progress in the
 * "BeeApp" preferences, start the menu and then the map, and use until to wait for screens and
 * render threads to reach a state, since levels run on their own threads. Screen pixels are
 * compared with pixels of the drawable art, so a check passes only when the expected image is
 * drawn at that spot. clean is shared with StoryRulesTest and runs before and after each test
 * here, stopping render threads and resetting the static results they touch.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The story's jobs as a user plays them: the menu's Story, the level map, help, a level, its end, the sale screen. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
	/**
	 * Drives the activities; its application gives the preferences file the game uses.
	 */
	private final Host host = new Host();
	/**
	 * The game's own progress file, seeded before a screen starts and read after it acts.
	 */
	private final SharedPreferences prefs = host.app.getSharedPreferences("BeeApp", 0);

	@Before
	@After
	public void reset() throws InterruptedException {
		clean();
	}

	/** Stops the render loops and clears the shared results that an earlier test may have left behind. */
	static void clean() throws InterruptedException {
		// Every live RenderThread is asked to stop, interrupted to cut short any wait, then joined
		// for at most 2 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RenderThread) {
				((RenderThread) t).requestStop();
				t.interrupt();
				t.join(2000);
			}
		}
		// Resets the static results that a finished level or loss would otherwise carry into the
		// next test.
		LevelMapRenderer.setPendingResult(0, 0f);
		HudRenderer.won = false;
		HudRenderer.lives = 4;
		GameplayScene.practiceMode = false;
	}

	private void until(String what, BooleanSupplier done) {
		// Polls up to 1500 times, 20 ms apart, about 30 seconds in all, and stops as soon as the
		// condition holds.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) host.waitMs(20);
		// Checks once more so a timeout fails with the name of the step that never happened.
		assertTrue(what, done.getAsBoolean());
	}

	private void put(String key, int value) {
		// commit writes synchronously, so the activity started next already reads the value.
		prefs.edit().putInt(key, value).commit();
	}

	/** The menu (it sets the screen size, sounds and ads the other screens use), then the level map. */
	private LevelSelectActivity map() {
		host.start(new Intent(host.app, BeeDroidStartActivity.class));
		return (LevelSelectActivity) host.start(new Intent(host.app, LevelSelectActivity.class));
	}

	/**
	 * Taps a level on the map, then waits both for the gameplay screen and for its scene to create
	 * the bee.
	 */
	private GameplayScene play(float tapX, float tapY) {
		host.tap(tapX, tapY);
		until("the level starts", () -> host.top() instanceof GameplayActivity);
		GameplayScene game = ((GameplayActivity) host.top()).gameView.game;
		until("the level runs", () -> game.bee != null);
		return game;
	}

	/** The colour an image shows at a point given as fractions of its size. */
	private int art(int res, float fx, float fy) {
		// Decodes the drawable afresh; fx 0.5 and fy 0.5 pick its centre pixel.
		Bitmap b = BitmapFactory.decodeResource(host.app.getResources(), res);
		return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
	}

	@Test
	public void storyAfterTheFirstRunOpensTheMapAndCountsTheRun() {
		// A stored run count of 1 means this is not the first run, so Story goes straight to the
		// map and counts the run, making it 2.
		put("sRunCount", 1);
		host.start(new Intent(host.app, BeeDroidStartActivity.class));
		until("Story opens the map", () -> {
			// The tap repeats while the menu is on top, since the first tap may arrive before the
			// menu handles it.
			if (host.top() instanceof BeeDroidStartActivity) host.tap(400, 240);
			return host.top() instanceof LevelSelectActivity;
		});
		assertEquals(2, prefs.getInt("sRunCount", 0));
	}

	@Test
	public void mapShowsRatingsAndLocksScrollsWithinItsEndsAndStartsATappedLevelOnTheSecondTap() {
		put("mOpenedLevels", 3);
		put("levRating0", 4);
		LevelSelectActivity map = map();
		LevelMapRenderer r = map.levelView.renderer;
		// the first level drawn with its four stars, the fourth greyed; the cursor sits on the third, the last open one
		until("ratings and locks drawn", () -> host.screen().getPixel(43, 292) == art(R.drawable.level_4, 0.5f, 0.05f)
				&& host.screen().getPixel(331, 305) == art(R.drawable.level_dis, 0.5f, 0.05f));
		// With three levels open, the cursor starts on index 2, the last open one.
		assertEquals(2, r.selectedIndex);

		// A tap on a locked level neither moves the cursor nor starts anything.
		host.tap(331, 344); // the locked fourth level
		host.waitMs(300);
		assertEquals(2, r.selectedIndex);
		assertSame(map, host.top());

		// Seven long swipes left pass the far end, so the offset must stop at -2688.
		for (int i = 0; i < 7; i++) host.swipe(700, 20, 100, 20);
		until("clamped at the far end", () -> r.scrollOffsetX == -2688);
		// A swipe at the clamp must not move the background layer either.
		float back = r.backgroundLayers.layers[1].tilesOffset;
		host.swipe(700, 20, 100, 20);
		host.waitMs(200);
		assertEquals(-2688, r.scrollOffsetX);
		assertEquals(back, r.backgroundLayers.layers[1].tilesOffset, 0f);
		// Seven swipes right bring the map back to its start, where the offset stops at 0.
		for (int i = 0; i < 7; i++) host.swipe(200, 20, 780, 20);
		until("clamped at the start", () -> r.scrollOffsetX == 0);

		host.swipe(700, 20, 650, 20);
		until("scrolled a little", () -> r.scrollOffsetX < 0);
		int offset = r.scrollOffsetX;
		// The second level's button lies at offset + 139, where the cursor lands, 96 + 43 from the
		// scrolled start.
		host.tap(offset + 139, 411); // the second level: the cursor moves there
		until("cursor on the second level", () -> r.selectedIndex == 1 && r.cursor.positionX == offset + 96 + 43);
		assertSame(map, host.top());
		// A second tap on the level the cursor is already on starts it.
		host.tap(offset + 139, 411);
		until("the second level starts", () -> host.top() instanceof GameplayActivity);
		assertEquals(1, GameplayActivity.level);
		// The scroll offset is saved when a level starts, so the map can reopen where it was; the
		// default 1 tells a missing key from a stored 0.
		assertEquals(offset, prefs.getInt("mCurOffsetX", 1));

		host.back();
		until("back on the map", () -> host.top() instanceof LevelSelectActivity);
		// The button at (60, 30) is View story.
		host.tap(60, 30);
		until("View story opens the comic", () -> host.top() instanceof ComixActivity);
	}

	@Test
	public void firstLevelOfAFreshGameShowsHelpAndItsTapStartsTheLevel() {
		map();
		// In a fresh game the first level's tap opens help before the level.
		host.tap(43, 331);
		until("help first", () -> host.top() instanceof HelpActivity);
		// Tapping help goes on to level 0 as a normal run, not practice.
		host.tap(400, 240);
		until("then the first level", () -> host.top() instanceof GameplayActivity);
		assertEquals(0, GameplayActivity.level);
		assertFalse(GameplayScene.practiceMode);
	}

	@Test
	public void levelSpawnsScoresHurtsAndIsWonWhenItsColumnsRunOut() {
		// Stored tilt correction of 45 that the tilt below is measured against.
		prefs.edit().putFloat("sAccelCorrection", 45f).commit();
		put("mOpenedLevels", 4);
		map();
		// (331, 344) is the fourth level's button, index 3.
		GameplayScene game = play(331, 344);
		// 4 * 9 is under the saved 45: the bee keeps to the top row; tilted forward it flies fast
		host.tilt(4, -4, 9);
		// Tilting forward must raise the static scroll speed above 30 before the level can end.
		until("tilt speeds the scroll", () -> GameplayScene.tilt > 30);
		until("won when the columns run out", () -> HudRenderer.won);
		long score = HighscoreTable.lastScore;
		// y 36 is the top row, where the bee stayed for the whole run.
		assertEquals(36, game.bee.positionY, 0f);
		// the fourth level has 93 columns, two flowers and a wasp in the bee's row
		assertEquals(3, HudRenderer.lives);
		// Worked bounds: 93 columns at 5 plus two flowers at 50 make 565, and the upper bound 640
		// allows 15 more columns of 5.
		assertTrue("score " + score, score >= 93 * 5 + 100 && score <= 108 * 5 + 100);
		int life = art(R.drawable.life, 0.5f, 0.5f);
		// The life icon is drawn at y 120 but not at y 160, matching the three lives left.
		assertEquals(life, host.screen().getPixel(60, 120));
		assertNotEquals(life, host.screen().getPixel(60, 160));

		// A new tilt after the win still moves the bee down past y 100.
		host.tilt(6, -4, 9);
		until("tilting moves the bee", () -> game.bee.positionY > 100);
		host.tap(400, 240);
		until("a tap returns to the map", () -> host.top() instanceof LevelSelectActivity);
		// The win opened the fifth level: 4 became 5.
		assertEquals(5, prefs.getInt("mOpenedLevels", 0));
	}

	@Test
	public void winOpensTheNextLevelAndTheMapShowsTheBetterRating() {
		put("mOpenedLevels", 2);
		put("levRating1", 1);
		map();
		play(139, 411);
		// Tilted forward the bee flies fast, so the level ends sooner.
		host.tilt(0, -4, 9);
		until("won", () -> HudRenderer.won);
		host.tap(400, 240);
		until("back on the map", () -> host.top() instanceof LevelSelectActivity);
		assertEquals(3, prefs.getInt("mOpenedLevels", 0));
		// The won level's index is stored, level 1 here.
		assertEquals(1, prefs.getInt("lastWinLevel", 0));
		// about 635 of the second level's 2035 points: two stars
		assertEquals(2, prefs.getInt("levRating1", 0));
		LevelMapRenderer r = ((LevelSelectActivity) host.top()).levelView.renderer;
		assertEquals(2, r.levels[1].rating);
		// The win opened index 2 and nothing beyond it.
		assertTrue(r.levels[2].unlocked);
		assertFalse(r.levels[3].unlocked);
	}

	@Test
	public void backKeyOrNoLivesLeftEndTheRunWithNothingWon() {
		put("mOpenedLevels", 2);
		map();
		play(139, 411);
		// The back key leaves a running level for the map.
		host.back();
		until("back returns to the map", () -> host.top() instanceof LevelSelectActivity);

		play(139, 411);
		HudRenderer.lives = 0; // as a creature's fourth touch leaves them
		host.tap(400, 240);
		until("a tap after the loss returns to the map", () -> host.top() instanceof LevelSelectActivity);
		// A loss opens nothing and stores neither a win nor a rating.
		assertEquals(2, prefs.getInt("mOpenedLevels", 0));
		assertFalse(prefs.contains("lastWinLevel"));
		assertFalse(prefs.contains("levRating1"));
	}

	@Test
	public void saleScreenAfterTheFifthLevelSlidesInOffersTheBuyFlowAndEndsWithItsCountdown() {
		// Five levels open; (427, 258) below is the fifth level's button.
		put("mOpenedLevels", 5);
		map();
		GameplayScene game = play(427, 258);
		host.tilt(0, -4, 9);
		until("won", () -> HudRenderer.won);
		host.tilt(0, 0, 9); // upright again: the countdown's ticks come slowly
		// After the fifth level the first tap opens the sale instead of returning to the map.
		host.tap(400, 240);
		until("the first tap starts the sale", () -> game.saleActive);
		until("the sale screen slides in", () -> host.screen().getPixel(200, 460) == art(R.drawable.sale_screen, 0.25f, 0.96f));
		// A tap on the sale screen at (100, 400) before the countdown ends keeps the gameplay
		// screen on top.
		host.tap(100, 400);
		assertTrue(host.top() instanceof GameplayActivity);

		int toasts = ShadowToast.shownToastCount();
		// The buy button at (680, 120) may show a toast or a dialog, so either counts as the buy
		// flow opening.
		host.tap(680, 120);
		until("the buy button opens the buy flow", () -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != null);
		assertTrue(host.top() instanceof GameplayActivity);
		host.tilt(0, -4, 9);
		// Taps keep going until the countdown lets one end the run and the map comes back.
		until("the run ends with the countdown", () -> {
			if (host.top() instanceof GameplayActivity) host.tap(100, 400);
			return host.top() instanceof LevelSelectActivity;
		});
		// Still 5: without "maxPL" the win after the fifth level opens nothing more.
		assertEquals(5, prefs.getInt("mOpenedLevels", 0));
	}
}
