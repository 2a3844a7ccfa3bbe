/*
 * Checks, under Robolectric, the game rules that sit below the screens: which sprite kind and
 * motion each level character spawns, how touches with the bee score or cost lives, how a level's
 * rows are read column by column, how a share of the best score becomes stars, how a win opens the
 * next level, and how background tiles scroll and draw. Each test first starts the start menu
 * activity, because scenes, bees, loaders and tiles are built from it as their context.
 * StoryTest.clean runs before and after each test, so render threads and static results such as
 * lives, score and pending results cannot leak from one test into the next.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules a level and the map rest on: spawning, touches, scoring and stun, level rows, ratings, unlocking, tiles. */
@RunWith(RobolectricTestRunner.class)
public class StoryRulesTest {
	/**
	 * Drives the app's activities; its application also gives the preferences file the game saves
	 * progress in.
	 */
	private final Host host = new Host();
	/**
	 * The same "BeeApp" file the game reads, so tests can seed progress and read back what the
	 * game stored.
	 */
	private final SharedPreferences prefs = host.app.getSharedPreferences("BeeApp", 0);
	private BeeDroidStartActivity menu;

	@Before
	public void startMenu() throws InterruptedException {
		// Stops any render thread an earlier test left running before a new menu starts its own.
		StoryTest.clean();
		menu = (BeeDroidStartActivity) host.start(new Intent(host.app, BeeDroidStartActivity.class));
	}

	@After
	public void stopLoops() throws InterruptedException {
		StoryTest.clean();
	}

	/** Spawns one cell in row 1 into the scene's first slot and checks its kind. */
	private SceneSprite spawn(BeeScene scene, char ch, int type, int types, float speedX, float speedY) {
		// Freeing slot 0 before each spawn makes every call below reuse slot 0, so the returned
		// sprite is always the one just spawned.
		scene.sprites[0].posX = 1200; // free
		scene.spawnSprite(1, ch);
		SceneSprite s = scene.sprites[0];
		String c = "'" + ch + "'";
		// A character may pick among several kinds: type and types give the allowed span, so 'x'
		// with 1 and 3 accepts kinds 1 to 3.
		assertTrue(c + " type " + s.type, s.type >= type && s.type < type + types);
		// Every spawn enters at x -400, left of the screen; rows are 48 apart, so row 1 sits at y
		// 48 and row 2 at 96.
		assertEquals(c, -400, s.posX, 0f);
		assertEquals(c, 48, s.posY, 0f);
		assertEquals(c, speedX, s.speedX, 1e-4f);
		// A zero speedY skips the vertical check, for kinds that are only checked for horizontal
		// speed.
		if (speedY != 0) assertEquals(c, speedY, s.speedY, 1e-4f);
		return s;
	}

	/**
	 * Checks the vertical band a sprite may wander in.
	 */
	private static void range(SceneSprite s, float minY, float maxY) {
		assertEquals(minY, s.minY, 1e-3f);
		assertEquals(maxY, s.maxY, 1e-3f);
	}

	@Test
	public void eachLevelCharacterSpawnsItsKindInItsRow() {
		BeeScene scene = new BeeScene(menu);
		// '.' is an empty cell: slot 0 keeps type 0 and its free x of 1200.
		scene.spawnSprite(1, '.');
		assertEquals(0, scene.sprites[0].type);
		assertEquals(1200, scene.sprites[0].posX, 0f);

		spawn(scene, 'x', 1, 3, .55f, 0);
		spawn(scene, 'X', 5, 3, .55f, 0);
		spawn(scene, 'w', 10, 1, .55f, 0);
		// Capital 'W' is 1.3 times as fast as 'w': .55 * 1.3 = .715.
		spawn(scene, 'W', 10, 1, .715f, 0);
		// bumblebees: u rises, d falls, p bounces; capitals slower
		assertFalse(spawn(scene, 'u', 11, 1, .22f, -.55f).bounces);
		// Capital 'U' scales both speeds by 0.45: .22 gives .099 and -.55 gives -.2475.
		assertFalse(spawn(scene, 'U', 11, 1, .099f, -.2475f).bounces);
		assertFalse(spawn(scene, 'd', 11, 1, .22f, .55f).bounces);
		assertFalse(spawn(scene, 'D', 11, 1, .099f, .045f).bounces);
		assertTrue(spawn(scene, 'p', 11, 1, .22f, .55f).bounces);
		assertTrue(spawn(scene, 'P', 11, 1, .099f, .045f).bounces);
		// butterflies and dragonflies: within two rows of their own (kept on screen), or all over
		range(spawn(scene, 'B', 12, 1, .495f, .27f), 0, 480);
		range(spawn(scene, 'V', 12, 1, .55f, .3f), 0, 480);
		range(spawn(scene, 'b', 12, 1, .495f, .27f), 0, 144);
		range(spawn(scene, 'v', 12, 1, .55f, .3f), 0, 144);
		spawn(scene, 'S', 13, 1, .275f, .2f);
		spawn(scene, 's', 13, 1, .22f, .1f);
		spawn(scene, 'z', 13, 1, .44f, .05f);
		range(spawn(scene, 'J', 14, 1, .7865f, .27f), 0, 480);
		range(spawn(scene, 'j', 14, 1, .715f, .3f), 0, 144);
		// For 'J' and 'K' the case rule is reversed: capital 'K' keeps to its rows and small 'k'
		// roams the screen.
		range(spawn(scene, 'K', 14, 1, .7865f, .27f), 0, 144);
		range(spawn(scene, 'k', 14, 1, .715f, .3f), 0, 480);

		// a full pool drops the cell
		scene.sprites[0].posX = 1200;
		// After 129 spawns in row 2 every slot, slot 0 included, holds an 'x' kind, and the extra
		// spawns must not throw.
		for (int i = 0; i < 129; i++) scene.spawnSprite(2, 'x');
		for (SceneSprite s : scene.sprites) assertTrue(s.type >= 1 && s.type <= 3);
	}

	@Test
	public void pickupsScoreOnceAndCreaturesCostALifeUnlessTheBeeIsStunned() {
		BeeScene scene = new BeeScene(menu);
		Bee bee = new Bee(menu, false); // at x 728
		bee.positionY = 240; // row 5
		HudRenderer.lives = 4;
		HighscoreTable.lastScore = 0;

		scene.spawnSprite(5, 'x');
		scene.sprites[0].posX = 728 - 59; // its box reaches the bee
		scene.spawnSprite(5, 'x');
		scene.sprites[1].posX = 728 - 60; // its box ends at the bee
		// Only sprite 0 touches the bee, so one flower scores 50; the second update proves the
		// same pickup is not counted again.
		scene.update(0, bee);
		scene.update(0, bee);
		assertEquals(50, HighscoreTable.lastScore);
		scene.spawnSprite(5, 'X');
		scene.sprites[2].posX = 700;
		scene.update(0, bee);
		scene.update(0, bee);
		// The 'X' bonus adds 1000 once: 50 + 1000 = 1050 after two updates.
		assertEquals(1050, HighscoreTable.lastScore);

		scene.spawnSprite(5, 'w');
		scene.sprites[3].posX = 728;
		// A wasp on the bee costs one life and stuns the bee.
		scene.update(0, bee);
		assertEquals(3, HudRenderer.lives);
		assertTrue(bee.isStunned());
		// While stunned, the same wasp still overlapping costs nothing.
		scene.update(0, bee);
		assertEquals(3, HudRenderer.lives);
		// Advancing the clock 3100 ms is enough for bee.update to end the stun; the wasp still
		// there then costs a second life.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
		bee.update();
		assertFalse(bee.isStunned());
		scene.update(0, bee);
		assertEquals(2, HudRenderer.lives);

		// the last life lost: once the stun is over the bee leaves the screen
		HudRenderer.lives = 1;
		ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
		bee.update();
		scene.update(0, bee);
		assertEquals(0, HudRenderer.lives);
		ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
		bee.update();
		// With no lives left, the bee is moved to x 9999, off screen, once its last stun ends.
		assertEquals(9999, bee.positionX, 0f);
		// Creature touches never change the score.
		assertEquals(1050, HighscoreTable.lastScore);
	}

	@Test
	public void levelRowsFeedTheirColumnsInTurnAndTotalTheBestScore() {
		LevelLoader loader = new LevelLoader(menu);
		// Level 1 is read as 10 rows of 87 characters each.
		loader.loadLevel(1);
		assertEquals(10, LevelLoader.levelRows.length);
		for (String row : LevelLoader.levelRows) assertEquals(87, row.length());
		// 5 a column, 50 for each of its 12 flowers, 1000 for its bonus
		assertEquals(87 * 5 + 12 * 50 + 1000, LevelLoader.totalScore());

		BeeScene scene = new BeeScene(menu);
		// Sixteen advances from column 0 reach column 16, which spawnColumn then turns into
		// sprites.
		for (int c = 1; c <= 16; c++) assertTrue(loader.advanceColumn());
		loader.spawnColumn(scene); // column 16 holds the bonus, in row 2
		int spawned = 0;
		for (SceneSprite s : scene.sprites) {
			if (s.type == 0) continue;
			spawned++;
			assertTrue(s.type >= 5 && s.type <= 7);
			// y 96 is row 2, so the single spawned sprite is the bonus from that row.
			assertEquals(96, s.posY, 0f);
		}
		assertEquals(1, spawned);
		for (int c = 17; c <= 86; c++) assertTrue(loader.advanceColumn());
		// 16 + 70 = 86 advances reach the last of 87 columns counted from 0, so one more reports
		// the end.
		assertFalse(loader.advanceColumn());
	}

	@Test
	public void winRatingFollowsTheShareOfTheTotalAndOnlyRises() {
		LevelSelectActivity map = (LevelSelectActivity) host.start(new Intent(host.app, LevelSelectActivity.class));
		// Each boundary is tested from both sides: 0.1 gives no star but 0.11 one, 0.25 one but
		// 0.26 two, up to 0.85 four and 0.86 five.
		float[] shares = {0.1f, 0.11f, 0.25f, 0.26f, 0.45f, 0.46f, 0.65f, 0.66f, 0.85f, 0.86f};
		int[] stars = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5};
		for (int i = 0; i < shares.length; i++) {
			// The first argument is the level index and the second the share of that level's total
			// score that finishLevel applies.
			LevelMapRenderer.setPendingResult(i, shares[i]);
			map.levelView.finishLevel(true);
			assertEquals("share " + shares[i], stars[i], map.levelView.renderer.levels[i].rating);
			// The rating is stored per level under "levRating" plus its index.
			assertEquals(stars[i], prefs.getInt("levRating" + i, -1));
		}
		// a worse replay keeps the rating; a loss and a zero score change nothing
		LevelMapRenderer.setPendingResult(9, 0.3f);
		map.levelView.finishLevel(true);
		LevelMapRenderer.setPendingResult(10, 0.9f);
		// A loss applies nothing, even with a share of 0.9.
		map.levelView.finishLevel(false);
		LevelMapRenderer.setPendingResult(11, 0f);
		map.levelView.finishLevel(true);
		assertEquals(5, prefs.getInt("levRating9", -1));
		assertEquals(0, map.levelView.renderer.levels[10].rating);
		assertEquals(0, map.levelView.renderer.levels[11].rating);
		assertEquals(0, prefs.getInt("levRating10", -1));
	}

	@Test
	public void aWinOpensTheEnginesNextLevelUpToThePlayableMaximum() {
		// Pairs of opened count before and after a win: without "maxPL" stored, openings stop at
		// 5.
		int[][] unbought = {{1, 2}, {4, 5}, {5, 5}};
		for (int[] c : unbought) {
			LevelMapRenderer.openedLevels = c[0];
			GameplayScene.unlockNextLevel();
			assertEquals(c[1], LevelMapRenderer.openedLevels);
		}
		// A stored "maxPL" of 33 raises that cap, so 5 opens 6 while 33 stays 33.
		prefs.edit().putInt("maxPL", 33).commit();
		LevelMapRenderer.openedLevels = 5;
		GameplayScene.unlockNextLevel();
		assertEquals(6, LevelMapRenderer.openedLevels);
		LevelMapRenderer.openedLevels = 33;
		GameplayScene.unlockNextLevel();
		assertEquals(33, LevelMapRenderer.openedLevels);
	}

	@Test
	public void tilesWrapWithinATileAndFillTheWidthWhileAOneScreenStripSlidesUnwrapped() {
		// 200x50 art on the bottom fifth: 96 high, 384 wide
		ScrollingTiles ground = new ScrollingTiles(menu, new int[] {R.drawable.ground1, R.drawable.ground2}, 0.2f, 0.5f, 0f, false);
		// With speed 0.5, an update of 100 moves the tiles by 50.
		ground.update(100);
		assertEquals(50, ground.tilesOffset, 1e-3f);
		ground.update(800);
		// The offset wraps at one tile's width: 50 + 400 = 450, and 450 % 384 = 66.
		assertEquals(450 % 384, ground.tilesOffset, 1e-3f);
		Bitmap shown = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		ground.draw(new Canvas(shown));
		// The ground row at y 430 is opaque across the width, including either side of the tile
		// seams at 66 and 450.
		for (int x : new int[] {0, 65, 66, 449, 450, 799}) assertEquals("x " + x, 255, Color.alpha(shown.getPixel(x, 430)));
		// The strip is 96 high on a 480 screen, so y 380 lies above it and stays transparent.
		assertEquals(0, Color.alpha(shown.getPixel(400, 380)));

		ScrollingTiles sale = new ScrollingTiles(menu, new int[] {R.drawable.sale_screen}, 1f, -1f, 0f, true);
		// The unwrapped strip adds each update as given and never wraps: 720 - 20 = 700, then 700
		// + 1000 = 1700 past the 800 width.
		sale.update(720);
		sale.update(-20);
		assertEquals(700, sale.tilesOffset, 0f);
		sale.update(1000);
		assertEquals(1700, sale.tilesOffset, 0f);
		// 1700 - 1100 = 600 leaves the strip starting at screen x 600: x 599 stays clear and x 600
		// onward is drawn.
		sale.update(-1100);
		shown.eraseColor(0);
		sale.draw(new Canvas(shown));
		assertEquals(0, Color.alpha(shown.getPixel(599, 240)));
		assertEquals(255, Color.alpha(shown.getPixel(600, 240)));
		assertEquals(255, Color.alpha(shown.getPixel(799, 0)));

		// art asked for at its own size keeps the bitmap it was decoded to
		Bitmap art = BitmapCache.getBitmap(menu, R.drawable.ground1).bitmap;
		// Asking for the art at its own size must leave the cached decoded bitmap usable, not
		// recycled.
		assertFalse(BitmapCache.getScaledBitmap(R.drawable.ground1, art.getWidth(), art.getHeight()).bitmap.isRecycled());
	}
}
