/*
 * Checks the game end to end under Robolectric with the launcher's helpers. Most tests seed the
 * saved history in the "cc_file" preferences with a board built by DripBoardTest.bottom and
 * encode, so the game restores it. They then step through touches and clicks and compare the
 * board, the visible texts, the stored statistics, the sounds played and the analytics logs. Time
 * moves only when the main looper is idled, so clock checks count whole ticks. A few tests build
 * the info activity, the history and the animations directly.
 */
package com.ixlator.colordrips;

import static com.ixlator.colordrips.ColorDripsLauncher.board;
import static com.ixlator.colordrips.ColorDripsLauncher.start;
import static com.ixlator.colordrips.ColorDripsLauncher.step;
import static com.ixlator.colordrips.DripBoardTest.bottom;
import static com.ixlator.colordrips.DripBoardTest.encode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Same host setup as ColorDripsLauncher, so its DeviceSurface shadow backs every surface view
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-mdpi", shadows = ColorDripsLauncher.DeviceSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDripsTest {

	/**
	 * Tapping (0,0) removes its three 1s; the 2 above falls into the hole, and the empty columns 3
	 * and 6 close, so the lone 1 at (7,0) ends at (5,0). The 3s at (3,0) and (4,0) stay a pair.
	 */
	static final String[] MOVE = bottom("20000000", "13000000", "11203301");
	static final String[] MOVED = bottom("23233100");

	/**
	 * Same file the game reads, so values written here are what it loads; Robolectric gives each
	 * test a fresh application and empty preferences.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cc_file", 0);
	}

	/**
	 * Starts the game on a saved board, as the game restores one.
	 */
	static ColorDripsMain startWith(String[] rows) {
		// The single history item is the board initGame restores; with only one entry, undo starts
		// off.
		prefs().edit().putInt("cc_history_items_count", 1).putString("cc_history_item0", encode(rows)).commit();
		return start();
	}

	static String rows(String[] rows) {
		// Matches board's format: rows joined by newlines, plus a trailing one.
		return String.join("\n", rows) + "\n";
	}

	static void idle(int seconds) {
		// Advances only the main looper's clock, so the one-second ticks run without waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(ColorDripsMain main, int id) {
		View view = main.findViewById(id);
		// Returns null for a hidden view, so assertNull checks that nothing is shown.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	static boolean played(ColorDripsMain main, int sound) {
		// Relies on Robolectric's SoundPool shadow recording each resource played.
		return shadowOf(main.soundPool).wasResourcePlayed(sound);
	}

	static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startPlaysSplashThenNewBoardAtSavedDifficultyAndRunsClock() {
		prefs().edit().putInt("cc_difficulty_key", 2).commit();
		ColorDripsMain main = start();
		assertEquals(View.GONE, main.splash.getVisibility());
		assertTrue(played(main, R.raw.drip_0) && played(main, R.raw.drip_3) && played(main, R.raw.new_game));
		String board = board(main);
		// Difficulty 2 is five colors, so a full fresh board has no 0 and must show a 4 or a 5.
		assertFalse(board.contains("0"));
		assertTrue(board.contains("4") || board.contains("5"));
		int seconds = main.elapsedSeconds;
		// Three seconds of looper time are three ticks.
		idle(3);
		assertEquals(seconds + 3, main.elapsedSeconds);
	}

	@Test
	public void moveRemovesOnlyTouchedGroupAndLoneBlockDoesNothing() {
		ColorDripsMain main = startWith(MOVE);
		assertFalse(main.undoAvailable);
		shadowOf(main.soundPool).clearPlayed();
		// (2,0) is a lone 2 with no equal neighbour, so the board stays the same, the no-match
		// sound plays and undo stays off.
		step(main, "2,0");
		assertEquals(rows(MOVE), board(main));
		assertTrue(played(main, R.raw.no_match));
		assertFalse(main.undoAvailable);

		// (0,0) joins (1,0) and (0,1) into a group of three 1s.
		step(main, "0,0");
		assertTrue(played(main, R.raw.drip_0));
		assertEquals(rows(MOVED), board(main));
		assertTrue(main.undoAvailable);
		assertSame(main.undoDrawable, main.undoIconView.getDrawable());
		assertNull(text(main, R.id.result_text));
	}

	@Test
	public void winCountsAndKeepsOnlyLowerBestTime() {
		prefs().edit().putInt(ColorDripsMain.bestTimeKeys[0], 5).commit();
		// Two 1s side by side, so one tap empties the board and wins.
		ColorDripsMain main = startWith(bottom("11000000"));
		// Ten seconds on the clock, so this win is slower than the stored best of 5 and leaves it.
		idle(10);
		step(main, "0,0");
		assertTrue(text(main, R.id.result_text).startsWith("You win!"));
		assertEquals(1, prefs().getInt(ColorDripsMain.winKeys[0], 0));
		assertEquals(5, prefs().getInt(ColorDripsMain.bestTimeKeys[0], 0));
		int seconds = main.elapsedSeconds;
		idle(3);
		assertEquals(seconds, main.elapsedSeconds);

		// Restart zeroes the clock, so the next win comes after about two seconds, beats 5 and
		// becomes the new best.
		step(main, "restart_btn");
		idle(2);
		step(main, "0,0");
		assertEquals(2, prefs().getInt(ColorDripsMain.winKeys[0], 0));
		assertEquals(main.elapsedSeconds, prefs().getInt(ColorDripsMain.bestTimeKeys[0], 0));
		assertTrue(main.elapsedSeconds < 5);
	}

	@Test
	public void lossWhenNoPairIsLeft() {
		// Once the pair of 1s is gone only the 2 remains, with nothing to match: a loss with one
		// block left.
		ColorDripsMain main = startWith(bottom("11200000"));
		step(main, "0,0");
		assertEquals("No moves left: 1 blocks", text(main, R.id.result_text));
		assertEquals(1, prefs().getInt(ColorDripsMain.loseKeys[0], 0));
		assertEquals(0, prefs().getInt(ColorDripsMain.winKeys[0], 0));
		int seconds = main.elapsedSeconds;
		idle(3);
		assertEquals(seconds, main.elapsedSeconds);
	}

	@Test
	public void undoStepsBackAndTurnsOffAtFirstBoard() {
		ColorDripsMain main = startWith(MOVE);
		step(main, "0,0");
		step(main, "undo_icon");
		assertEquals(rows(MOVE), board(main));
		assertFalse(main.undoAvailable);
		assertSame(main.undoDisabledDrawable, main.undoIconView.getDrawable());
		// At the first board undo is off, so a second click changes nothing.
		step(main, "undo_icon");
		assertEquals(rows(MOVE), board(main));
	}

	@Test
	public void restartGoesBackToFirstBoardAfterGameOver() {
		ColorDripsMain main = startWith(MOVE);
		step(main, "0,0");
		// Removing the 3s leaves 2 3 2 1, which has no pair, so the game is lost.
		step(main, "3,0");
		assertTrue(main.colorChainView.gameOver);
		step(main, "restart_btn");
		assertEquals(rows(MOVE), board(main));
		assertTrue(played(main, R.raw.restart));
		assertFalse(main.undoAvailable);
		assertNull(text(main, R.id.result_text));
		assertEquals(0, main.elapsedSeconds);
		step(main, "0,0");
		assertEquals(rows(MOVED), board(main));
	}

	@Test
	public void newGameTakesPendingDifficulty() {
		ColorDripsMain main = startWith(MOVE);
		step(main, "0,0");
		step(main, "settings_btn");
		step(main, "difficulty_5_btn");
		step(main, "settings_close_btn");
		// The radio choice sets only the pending difficulty; the running game keeps 0 until New
		// game.
		assertEquals(2, main.pendingDifficulty);
		assertEquals(0, main.difficulty);
		// Five seconds pass so the reset by New game can be seen on the clock.
		idle(5);
		step(main, "new_game_btn");
		String board = board(main);
		assertFalse(board.contains("0"));
		assertTrue(board.contains("4") || board.contains("5"));
		assertEquals(2, prefs().getInt("cc_difficulty_key", 0));
		assertFalse(main.undoAvailable);
		assertTrue(played(main, R.raw.new_game));
		// At most one tick may land while settling after New game.
		assertTrue(main.elapsedSeconds <= 1);
	}

	@Test
	public void clockShowsMinutesAndSeconds() {
		ColorDripsMain main = start();
		idle(61);
		// Under Robolectric each tick lands a few milliseconds late, so 61 s give at least 60 ticks.
		int seconds = main.elapsedSeconds;
		assertTrue(seconds >= 60 && seconds <= 62);
		// 61 seconds show as 01:01, 60 as 01:00.
		assertEquals(String.format("01:%02d", seconds - 60), text(main, R.id.clock_text));
	}

	@Test
	public void settingsSaveSkinAndSoundAndReport() {
		ColorDripsMain main = startWith(MOVE);
		assertEquals(View.GONE, main.findViewById(R.id.settings_popup).getVisibility());
		step(main, "settings_btn");
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_popup).getVisibility());
		// Cubes are squares, balls are circles: a corner of the block shows only in the first.
		assertTrue(Color.alpha(main.colorChainView.offBitmaps[1].getPixel(4, 4)) > 0);
		step(main, "skin_balls_btn");
		assertEquals(1, prefs().getInt("cc_skin_key", 0));
		assertEquals(0, Color.alpha(main.colorChainView.offBitmaps[1].getPixel(4, 4)));
		// The setting change must appear in the log under both the Tracker and FlurryAgent tags.
		assertTrue(logged("Tracker", "skin_1_button") && logged("FlurryAgent", "Settings {Skin=1}"));

		step(main, "sound_off_btn");
		assertFalse(prefs().getBoolean("cc_sound_key", true));
		assertTrue(logged("Tracker", "sound_off_button") && logged("FlurryAgent", "Settings {Sound=false}"));
		step(main, "settings_close_btn");
		assertEquals(View.GONE, main.findViewById(R.id.settings_popup).getVisibility());
		shadowOf(main.soundPool).clearPlayed();
		// With sound off, neither the lone-block tap nor the move plays anything, yet the move
		// still happens.
		step(main, "2,0");
		step(main, "0,0");
		assertEquals(rows(MOVED), board(main));
		assertFalse(played(main, R.raw.no_match) || played(main, R.raw.drip_0));
	}

	@Test
	public void infoShowsStatisticsAndLinks() {
		ColorDripsMain main = start();
		step(main, "info_btn");
		// The click only records the intent, so the info activity is built separately below.
		assertEquals(ColorDripsInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Only stored values show: a missing count or best time reads "-", and 75 seconds reads
		// 01:15.
		prefs().edit().putInt(ColorDripsMain.winKeys[0], 2).putInt(ColorDripsMain.bestTimeKeys[1], 75).commit();
		ColorDripsInfo info = Robolectric.buildActivity(ColorDripsInfo.class).setup().get();
		assertEquals("2", ((TextView) info.findViewById(R.id.wins_3)).getText().toString());
		assertEquals("-", ((TextView) info.findViewById(R.id.wins_4)).getText().toString());
		assertEquals("01:15", ((TextView) info.findViewById(R.id.best_time_4)).getText().toString());
		assertEquals("-", ((TextView) info.findViewById(R.id.best_time_3)).getText().toString());

		// The logo click opens a web page and logs a conversion ping with the conversion id.
		info.findViewById(R.id.lp_logo).performClick();
		Intent opened = shadowOf(info).getNextStartedActivity();
		assertEquals("http://www.studio.example", opened.getDataString());
		assertTrue(logged("GoogleConversionPing", "CONVERSION_ID") || logged("AdWordsConversionReporter", "CONVERSION_ID"));
		info.findViewById(R.id.info_close_btn).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void leavingSavesRunningGameButNotFinishedOne() {
		// The history is seeded here because the controller itself is needed to pause and destroy.
		prefs().edit().putInt("cc_history_items_count", 1).putString("cc_history_item0", encode(MOVE)).commit();
		ActivityController<ColorDripsMain> controller = ColorDripsLauncher.launch();
		ColorDripsMain main = controller.get();
		step(main, "0,0");
		idle(7);
		int seconds = main.elapsedSeconds;
		controller.pause().stop().destroy();
		// Pausing saved two boards, MOVE and MOVED.
		assertEquals(2, prefs().getInt("cc_history_items_count", 0));

		// A second launch restores the last board, the clock and undo.
		controller = ColorDripsLauncher.launch();
		main = controller.get();
		assertEquals(rows(MOVED), board(main));
		assertEquals(seconds, main.elapsedSeconds);
		assertTrue(main.undoAvailable);
		step(main, "3,0");
		assertTrue(main.colorChainView.gameOver);
		controller.pause();
		// After a loss onPause writes a count of 0, so the next launch deals a fresh board.
		assertEquals(0, prefs().getInt("cc_history_items_count", 0));
	}

	@Test
	public void bannerIsHiddenOffline() throws Exception {
		ColorDripsMain main = start();
		// With no network the ad check hides the banner; up to 500 rounds of settling and 10 ms
		// sleeps give it time.
		for (int i = 0; i < 500 && main.adView.getVisibility() != View.GONE; i++) {
			ColorDripsLauncher.settle(main);
			Thread.sleep(10);
		}
		assertEquals(View.GONE, main.adView.getVisibility());
	}

	@Test
	public void houseBannerReportsClickThenOpensMarket() {
		ColorDripsMain main = start();
		final List<Object> heard = new ArrayList<Object>();
		new CustomAd().requestBannerAd(new CustomEventBannerListener() {
			public void onReceivedAd(View view) {
				heard.add(view);
			}

			public void onClick() {
				heard.add("click");
			}

			public void onPresentScreen() {
				heard.add("present");
			}

			public void onLeaveApplication() {
				heard.add("leave");
			}
		}, main, "house", null, null, null, null);
		ImageView banner = (ImageView) heard.get(0);
		// The house banner's image is 480 pixels wide, the full screen width at mdpi.
		assertEquals(480, banner.getDrawable().getIntrinsicWidth());
		banner.performClick();
		// One click reports click, present and leave in that order, after the view itself.
		assertEquals(List.of(banner, "click", "present", "leave"), heard);
		assertEquals("market://details?id=com.ixlator.flood", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void conversionPingIsMarkedOnlyWhenSent() throws Exception {
		// ANDROID_ID is set before start, since starting the game launches the ping.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device");
		start();
		SharedPreferences ping = RuntimeEnvironment.getApplication().getSharedPreferences("jumptap_file", 0);
		// Polls the log for up to about 5 seconds instead of waiting on the ping.
		for (int i = 0; i < 500 && !logged("jumptap", "Unable to send"); i++) {
			Thread.sleep(10);
		}
		assertTrue(logged("jumptap", "Unable to send conversion ping."));
		// A failed send must not set conversionReported.
		assertFalse(ping.getBoolean("conversionReported", false));

		ShadowLog.clear();
		ping.edit().putBoolean("conversionReported", true).commit();
		new ConversionPingTask(RuntimeEnvironment.getApplication()).run();
		// With the flag already set, run returns without logging anything.
		assertTrue(ShadowLog.getLogsForTag("jumptap").isEmpty());
	}

	@Test
	public void historyDropsRedoStatesAndSurvivesSaving() {
		ColorHistory history = new ColorHistory();
		history.reset();
		history.push("a");
		history.push("b");
		history.push("c");
		// After a, b, c and one undo, the current entry is b; pushing d then drops c, so a, b, d
		// are saved.
		assertEquals("b", history.undo());
		history.push("d");
		SharedPreferences.Editor editor = prefs().edit();
		history.save(editor);
		editor.commit();

		ColorHistory restored = new ColorHistory();
		restored.restore(prefs());
		assertEquals("d", restored.current());
		assertEquals("b", restored.undo());
		assertEquals("a", restored.undo());
		assertFalse(restored.canUndo());
		// At the first entry undo has nothing left and returns null.
		assertNull(restored.undo());
	}

	@Test
	public void animationsDrawOnBitmap() {
		// The top row is row 1, so the block sits at (0,1) with an empty cell below it to fall
		// into.
		ColorDripsMain main = startWith(bottom("10000000", "00000000"));
		ColorDripsView view = main.colorChainView;
		Bitmap bitmap = Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888);
		int block = view.offBitmaps[1].getPixel(30, 30);
		int background = view.background.getPixel(0, 0);

		// The block at (0,1) grows from its smallest frame.
		ClearAnimation clear = new ClearAnimation(view);
		clear.start(0);
		clear.draw(new Canvas(bitmap));
		// At time 0 the smallest frame covers the cell's middle at 510 but not 492, near its top
		// at 480.
		assertEquals(block, bitmap.getPixel(30, 510));
		assertEquals(background, bitmap.getPixel(30, 492));
		// At 200 ms frame 2 is large enough to reach 492.
		clear.update(200);
		clear.draw(new Canvas(bitmap));
		assertEquals(block, bitmap.getPixel(30, 492));

		// Halfway down into the hole below it.
		view.board.computeShifts();
		WaitAnimation wait = new WaitAnimation(view);
		wait.setMaxShift(view.board.getMaxShiftX(), view.board.getMaxShiftY());
		wait.start(0);
		// 62 ms at 8 cells per second is 496 thousandths, so the block's top moves from 480 to
		// about 510: 500 shows background and 545 shows block.
		wait.update(62);
		wait.draw(new Canvas(bitmap));
		assertEquals(background, bitmap.getPixel(30, 500));
		assertEquals(block, bitmap.getPixel(30, 545));
		// A shift of 1 needs 125 ms, so the task is still running.
		assertTrue(wait.isRunning());
	}
}
