/*
 * Checks the rules the menu's jobs rest on, on objects built straight against the Robolectric
 * application rather than through activities. These are HighscoreTable ordering and saving,
 * SpriteLayout hit testing, alignment and its slider, and MusicPlayer's track switching, resuming
 * and muting. MusicPlayer's players map is read through MenuTest.field.
 */
package Solvalio.BeeDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the menu's jobs rest on: the high-score table, the sprite layout and its slider, the music player. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Checks only as many leading rows as pairs are given, comparing scores as longs; rows(table,
	 * "a", 1) checks row 0 alone.
	 */
	void rows(HighscoreTable table, Object... namesAndScores) {
		for (int i = 0; i < namesAndScores.length / 2; i++) {
			assertEquals(namesAndScores[2 * i], table.getName(i));
			assertEquals(((Number) namesAndScores[2 * i + 1]).longValue(), table.getScore(i));
		}
	}

	@Test
	public void highscoreTableKeepsTenRowsHighestFirstWithANewTieAboveTheOldAndSavesThem() {
		HighscoreTable table = new HighscoreTable(app);
		// An empty table reads as "no name" rows with 0, and even 0 qualifies.
		rows(table, "no name", 0, "no name", 0);
		assertTrue(table.qualifiesForHighscore(0));
		assertTrue(table.addScore("a", 100));
		table.addScore("b", 300);
		table.addScore("c", 200);
		table.addScore("d", 200);
		// Of equal scores, the later one ranks higher: d above c at 200.
		rows(table, "b", 300, "d", 200, "c", 200, "a", 100, "no name", 0);
		// Six 50s fill the table to ten rows, latest first among the ties.
		for (int i = 0; i < 6; i++) table.addScore("f" + i, 50);
		rows(table, "b", 300, "d", 200, "c", 200, "a", 100, "f5", 50, "f4", 50, "f3", 50, "f2", 50, "f1", 50, "f0", 50);

		// full: below the last row neither qualifies nor enters; equal to it does both, dropping the last
		assertFalse(table.qualifiesForHighscore(49));
		assertFalse(table.addScore("low", 49));
		assertTrue(table.qualifiesForHighscore(50));
		assertTrue(table.addScore("tie", 50));
		// A new HighscoreTable over the same application proves the rows were saved; "tie" sits
		// above f5, and f0 has dropped off the end.
		rows(new HighscoreTable(app), "b", 300, "d", 200, "c", 200, "a", 100, "tie", 50, "f5", 50, "f4", 50, "f3", 50, "f2", 50, "f1", 50);
	}

	/** options_but is 200x80: 100 wide items are 40 high. */
	@Test
	public void spriteLayoutGivesTheFirstVisibleButtonUnderATouchDownOnly() {
		SpriteLayout layout = new SpriteLayout(app, 800, 480, true);
		// At width 100, the 200x80 image gives a height of 40, so item 1 covers x 10..109 and y
		// 20..59, and item 2 covers x 60..159.
		layout.addItem(10, 20, 100, R.drawable.options_but, 1);
		layout.addItem(60, 20, 100, R.drawable.options_but, 2);
		assertEquals(40, layout.findItem(1).height);
		// Right and bottom edges are exclusive, so (160, 30) and (80, 60) hit nothing. Where the
		// items overlap, as at (80, 30), the first one added wins.
		assertEquals(1, layout.hitTest(10, 20, false));
		assertEquals(1, layout.hitTest(80, 30, false));
		assertEquals(2, layout.hitTest(140, 59, false));
		assertEquals(-1, layout.hitTest(160, 30, false));
		assertEquals(-1, layout.hitTest(80, 60, false));
		// With the third argument true, no button is returned even over one.
		assertEquals(-1, layout.hitTest(80, 30, true));
		layout.findItem(1).visible = false;
		// A hidden item is skipped, letting item 2 take the overlap, while (30, 30) lies only in
		// item 1 and finds nothing.
		assertEquals(2, layout.hitTest(80, 30, false));
		assertEquals(-1, layout.hitTest(30, 30, false));
		assertNull(layout.findItem(3));
	}

	@Test
	public void spriteLayoutAlignsItemsToThePageAndToAnAnchor() {
		SpriteLayout layout = new SpriteLayout(app, 800, 480, true);
		// On an 800x480 page, 4/2 puts the item at right/bottom (700, 440), 5/5 centres it and 3/1
		// puts it at (0, 0). Anchored to item 10 at (700, 440), 3/1 gives (600, 400), 4/2 gives
		// (800, 480), and 4/2 with aligned bottoms gives a top of 480 − 40 = 440. An unknown
		// anchor (99) gives (0, 0).
		int[][] cases = {
				// anchor, horizontal, vertical, align-bottoms -> left, top (items 100x40)
				{-1, 4, 2, 0, 700, 440}, {-1, 5, 5, 0, 350, 220}, {-1, 3, 1, 0, 0, 0},
				{10, 3, 1, 0, 600, 400}, {10, 4, 2, 0, 800, 480}, {10, 4, 2, 1, 800, 440},
				{10, 5, 5, 0, 700, 440}, {99, 4, 2, 0, 0, 0}};
		for (int i = 0; i < cases.length; i++) {
			int[] c = cases[i];
			layout.addItemAligned(c[0], c[1], c[2], 100, R.drawable.options_but, 10 + i, true, c[3] == 1);
			SpriteItem item = layout.findItem(10 + i);
			assertEquals("case " + i, c[4], item.left);
			assertEquals("case " + i, c[5], item.top);
		}
	}

	/** tracker is 200x20, so the track at (100, 50) is 200x20 and the thumb 20x20. */
	@Test
	public void sliderTakesTheTouchOnItsTrackAndKeepsItsThumbOnIt() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		SpriteLayout layout = new SpriteLayout(app, 800, 480, false);
		// The slider gets id 50; frame 1 is its thumb, positioned when draw runs.
		layout.addSlider(100, 50, 200, R.drawable.tracker);
		layout.addItemFrame(R.drawable.traveler, 200);
		SpriteItem slider = layout.findItem(50);
		assertEquals(200, slider.sliderOffset);
		layout.draw(canvas);
		// The thumb's left edge is the track's left plus the offset, clamped to the track end: 100
		// + 200 would pass 300, so it stands at 300 − 20 = 280.
		assertEquals(new Rect(280, 50, 300, 70), slider.getFrame(1).getBounds());

		// The slider takes the touch without reporting an item, and its offset becomes x − 100 =
		// 30.
		assertEquals(-1, layout.hitTest(130, 60, true));
		assertEquals(30, slider.sliderOffset);
		layout.hitTest(250, 60, false);
		assertEquals(150, slider.sliderOffset);
		// A touch below the track at y 90, or past its end at x 310, leaves the offset at 150.
		layout.hitTest(130, 90, true);
		layout.hitTest(310, 60, true);
		assertEquals(150, slider.sliderOffset);
		// A hidden slider ignores touches.
		slider.visible = false;
		layout.hitTest(130, 60, true);
		assertEquals(150, slider.sliderOffset);
		slider.visible = true;
		layout.draw(canvas);
		// Offset 150 puts the thumb at 100 + 150 = 250.
		assertEquals(new Rect(250, 50, 270, 70), slider.getFrame(1).getBounds());

		// a fixed thumb stands at its offset from the screen's edge
		SpriteLayout fixed = new SpriteLayout(app, 800, 480, true);
		fixed.addSlider(100, 50, 200, R.drawable.tracker);
		fixed.addItemFrame(R.drawable.traveler, 230);
		fixed.draw(canvas);
		assertEquals(new Rect(230, 50, 250, 70), fixed.findItem(50).getFrame(1).getBounds());
	}

	/**
	 * The map is keyed by track number; a track never played has no player and gives null.
	 */
	static MediaPlayer player(int track) throws Exception {
		return (MediaPlayer) ((Map<?, ?>) MenuTest.field(null, MusicPlayer.class, "players")).get(track);
	}

	static boolean plays(int track) throws Exception {
		MediaPlayer player = player(track);
		return player != null && player.isPlaying();
	}

	@Test
	public void musicPlayerSwitchesTracksResumesThePreviousAndStaysSilentWhileMuted() throws Exception {
		// Every source reports a one-hour duration and no preparation delay, so tracks neither
		// wait to start nor finish during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		// The test starts unmuted, with nothing playing.
		BeeDroidStartActivity.musicMuted = false;
		MusicPlayer.pauseAll();
		MusicPlayer.playTrack(app, 0, false);
		assertTrue(plays(0));
		MusicPlayer.playTrack(app, 1, false); // without force a playing track stays
		assertTrue(plays(0));
		assertFalse(plays(1));
		MusicPlayer.playTrack(app, 1, true);
		assertFalse(plays(0));
		assertTrue(plays(1));
		MediaPlayer menuMusic = player(0);
		// Track −1 asks for the previous track; the old track-0 player ends up in state END and is
		// replaced by a new one.
		MusicPlayer.playTrack(app, -1, true); // the previous one, on a new player
		assertTrue(plays(0));
		assertFalse(plays(1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());

		// Track 2 has no music of its own, so nothing plays.
		MusicPlayer.playTrack(app, 2, true); // no music of its own: silence
		assertFalse(plays(0) || plays(1));
		MusicPlayer.pauseAll();
		MusicPlayer.playTrack(app, 0, false);

		// setMusicMuted also sets the start activity's static flag; while it is set, neither
		// playMusic nor a forced playTrack makes sound.
		MusicPlayer.setMusicMuted(true, app);
		assertTrue(BeeDroidStartActivity.musicMuted);
		MusicPlayer.playMusic(app);
		MusicPlayer.playTrack(app, 1, true);
		assertFalse(plays(0) || plays(1));
		// Unmuting resumes track 0, not track 1, which was asked for while muted.
		MusicPlayer.setMusicMuted(false, app);
		assertTrue(plays(0));
		assertFalse(plays(1));
		MusicPlayer.pauseAll();
	}
}
