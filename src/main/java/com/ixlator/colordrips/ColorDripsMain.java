/*
 * Runs the game screen. onCreate reads the saved settings, sets up the analytics trackers, the
 * sound pool and the views, wires the buttons and the three settings groups, and hands itself to
 * the splash. When the splash ends, initGame restores the saved history or resets it, then starts
 * the board and the one-second clock. Each finished move comes back through checkBoardState, which
 * pushes the board onto the history. gameWon or gameLost stop the clock and update the
 * per-difficulty statistics, and onPause writes the history and clock back unless the game is
 * over.
 */
package com.ixlator.colordrips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The game screen. It starts the splash, then the game through initGame, keeps the clock, the undo
 * history and the statistics, and hands the settings to the three selection listeners.
 */
public class ColorDripsMain extends Activity implements View.OnClickListener {

	/**
	 * Statistics keys in the "cc_file" preferences. Index 0, 1 and 2 stand for 3, 4 and 5 colors,
	 * the same numbers as the difficulty.
	 */
	public static final String[] winKeys = { "cc_wins_3", "cc_wins_4", "cc_wins_5" };
	public static final String[] loseKeys = { "cc_loses_3", "cc_loses_4", "cc_loses_5" };
	public static final String[] bestTimeKeys = { "cc_best_time_3", "cc_best_time_4", "cc_best_time_5" };

	public static Typeface menuTypeface;

	/**
	 * The sound for each number that playSound takes: 0 to 3 drips, 7 new game, 10 no match,
	 * 11 click and 12 restart. A 0 entry has no sound.
	 */
	private static final int[] soundResources = { R.raw.drip_0, R.raw.drip_1, R.raw.drip_2, R.raw.drip_3,
		0, 0, 0, R.raw.new_game, 0, 0, R.raw.no_match, R.raw.press_btn, R.raw.restart };

	private static final String[] trackingIds = { "UA-TRACKING-ID-1", "UA-TRACKING-ID-2" };

	AdView adView;
	ColorDripsView colorChainView;
	ColorDripsSplash splash;
	ImageView undoIconView;
	Drawable undoDrawable;
	Drawable undoDisabledDrawable;
	/**
	 * Mirrors the icon set by showUndo, the only code here that changes it; onClick ignores the
	 * undo icon while it is false.
	 */
	boolean undoAvailable = false;
	/**
	 * Holds the encoded board after each step. initGame restores or resets it, checkBoardState
	 * pushes onto it and onPause saves it.
	 */
	ColorHistory gameState = new ColorHistory();
	SharedPreferences prefs;

	/**
	 * skin is 0..3; difficulty is the running game's and pendingDifficulty the next game's, 0..2.
	 */
	int skin;
	boolean soundOn;
	int difficulty;
	int pendingDifficulty;
	/**
	 * Seconds on the clock. onPause saves it, initGame reads it back, restartClock zeroes it and
	 * gameWon compares it with the stored best time.
	 */
	int elapsedSeconds = 0;

	private TickHandler tickHandler;
	private TextView clockText;
	private TextView resultText;
	private View settingsPopup;
	SoundPool soundPool;
	/**
	 * Indexed like soundResources; an entry whose resource is 0 is never loaded and keeps id 0.
	 */
	private int[] soundIds = new int[soundResources.length];
	private Tracker[] trackers = new Tracker[trackingIds.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// ColorDripsInfo reads the statistics from the same file.
		prefs = getSharedPreferences("cc_file", MODE_PRIVATE);
		skin = prefs.getInt("cc_skin_key", 0);
		soundOn = prefs.getBoolean("cc_sound_key", true);
		difficulty = prefs.getInt("cc_difficulty_key", 0);
		// The difficulty group can later change pendingDifficulty alone; difficulty follows it
		// only when New game is pressed.
		pendingDifficulty = difficulty;
		menuTypeface = Typeface.DEFAULT_BOLD;

		// One tracker per id, each sending a screen view as soon as it is made.
		for (int i = 0; i < trackers.length; i++) {
			trackers[i] = GoogleAnalytics.getInstance(this).newTracker(trackingIds[i]);
			trackers[i].enableAdvertisingIdCollection(true);
			trackers[i].setScreenName("/ColorDrips_Main");
			trackers[i].send(new HitBuilders.AppViewBuilder().build());
		}

		// Volume keys then adjust the music stream, the same stream the sound pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		// SoundPool.load returns before loading finishes, so a sound played too early may stay
		// silent.
		for (int i = 0; i < soundResources.length; i++) {
			if (soundResources[i] != 0) {
				soundIds[i] = soundPool.load(this, soundResources[i], 1);
			}
		}

		adView = findViewById(R.id.ad_view);
		colorChainView = findViewById(R.id.color_drips_view);
		splash = findViewById(R.id.splash_view);
		clockText = findViewById(R.id.clock_text);
		resultText = findViewById(R.id.result_text);
		settingsPopup = findViewById(R.id.settings_popup);
		undoIconView = findViewById(R.id.undo_icon);
		undoDrawable = getDrawable(R.drawable.undo_icon);
		undoDisabledDrawable = getDrawable(R.drawable.undo_icon_disabled);

		// All six clicks come to onClick, which tells them apart by id.
		int[] clickIds = { R.id.undo_icon, R.id.new_game_btn, R.id.restart_btn, R.id.settings_btn,
			R.id.info_btn, R.id.settings_close_btn };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}

		// The current values are checked before the listeners are set, so checking them sends
		// nothing.
		RadioGroup group = findViewById(R.id.skin_group);
		// The saved skin index picks its button, so a stored value outside 0..3 would throw here.
		group.check(new int[] { R.id.skin_cubes_btn, R.id.skin_balls_btn, R.id.skin_flowers_btn,
			R.id.skin_blind_btn }[skin]);
		group.setOnCheckedChangeListener(new SkinSelectionListener(this));
		group = findViewById(R.id.sound_group);
		group.check(soundOn ? R.id.sound_on_btn : R.id.sound_off_btn);
		group.setOnCheckedChangeListener(new SoundSelectionListener(this));
		group = findViewById(R.id.difficulty_group);
		group.check(new int[] { R.id.difficulty_3_btn, R.id.difficulty_4_btn, R.id.difficulty_5_btn }[difficulty]);
		group.setOnCheckedChangeListener(new DifficultySelectionListener(this));

		tickHandler = new TickHandler(this);
		new ConversionPingTask(this).start();
		tickHandler.post(new AdCheckStarter(this));

		// One of the two signals the splash waits for; the other is its surface.
		splash.setGame(this);
	}

	/**
	 * Called once the splash has ended: restores the saved game, else starts a new one.
	 */
	public void initGame() {
		String savedBoard = null;
		// A count above 0 means onPause saved an unfinished game; after a game over it writes 0,
		// so a fresh board is dealt.
		if (prefs.getInt("cc_history_items_count", 0) > 0) {
			gameState.restore(prefs);
			savedBoard = gameState.current();
			// The clock resumes from its saved value, so play time carries across launches.
			elapsedSeconds = prefs.getInt("cc_elapsed_key", 0);
		} else {
			gameState.reset();
		}
		colorChainView.startGame(this, skin, difficulty, savedBoard);
		showUndo(gameState.canUndo());
		updateClock();
		// The first tick falls one second from now.
		tickHandler.scheduleTick(1000);
	}

	public void removeSplash() {
		splash.setVisibility(View.GONE);
	}

	/**
	 * Runs after every move and every new board, on whichever thread finished it.
	 */
	public void checkBoardState() {
		// Each call adds one entry, so undo steps back exactly one board per move.
		gameState.push(colorChainView.saveBoard());
		// This may run off the UI thread, and views may only be touched on the UI thread, so the
		// work is posted there.
		if (gameState.canUndo()) {
			runOnUiThread(new ShowBackgroundRunnable(this));
		}
	}

	/**
	 * The board was emptied: a win.
	 */
	public void gameWon() {
		// Dropping the pending tick freezes the clock at the winning time.
		tickHandler.removeMessages(0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(winKeys[difficulty], prefs.getInt(winKeys[difficulty], 0) + 1);
		int best = prefs.getInt(bestTimeKeys[difficulty], 0);
		// A stored 0 means no win yet at this difficulty. With best 5, a 12-second win keeps 5 and
		// a 3-second win writes 3.
		if (best == 0 || elapsedSeconds < best) {
			editor.putInt(bestTimeKeys[difficulty], elapsedSeconds);
		}
		// commit writes synchronously, so the statistics are stored before the result shows.
		editor.commit();
		showResult(getString(R.string.result_win, ColorDripsInfo.formatTime(elapsedSeconds)));
	}

	/**
	 * No two touching blocks share a color: a loss.
	 */
	public void gameLost() {
		tickHandler.removeMessages(0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(loseKeys[difficulty], prefs.getInt(loseKeys[difficulty], 0) + 1);
		editor.commit();
		// With one block left, the message reads "No moves left: 1 blocks".
		showResult(getString(R.string.result_lose, colorChainView.getScore()));
	}

	private void showResult(String text) {
		resultText.setText(text);
		resultText.setVisibility(View.VISIBLE);
	}

	private void showUndo(boolean available) {
		undoAvailable = available;
		undoIconView.setImageDrawable(available ? undoDrawable : undoDisabledDrawable);
	}

	public void updateClock() {
		clockText.setText(ColorDripsInfo.formatTime(elapsedSeconds));
	}

	/**
	 * Puts the clock back to 0 and runs it, and hides the result of the last game.
	 */
	private void restartClock() {
		elapsedSeconds = 0;
		updateClock();
		tickHandler.scheduleTick(1000);
		resultText.setVisibility(View.GONE);
	}

	/**
	 * Plays sound n of soundResources, only while sound is on.
	 */
	public void playSound(int n) {
		if (soundOn) {
			// The volume is read on every play, so a change of the device volume applies to the
			// next sound.
			float audioVolume = ColorDripsInfo.musicVolume(this);
			soundPool.play(soundIds[n], audioVolume, audioVolume, 1, 0, 1f);
		}
	}

	/**
	 * Sends the same event to both trackers, as ColorDripsInfo does.
	 */
	public void sendAnalyticsEvent(String action, String label) {
		for (Tracker tracker : trackers) {
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("ColorDrips_Main")
				.setAction(action)
				.setLabel(label)
				.setValue(0)
				.build());
		}
	}

	public void sendFlurryEventWithParam(String event, String param, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(param, value);
		FlurryAgent.logEvent(event, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_game_btn:
			// The pending difficulty takes effect only here and is saved at once, so the next
			// launch uses it too.
			difficulty = pendingDifficulty;
			prefs.edit().putInt("cc_difficulty_key", difficulty).commit();
			// The history is emptied before the new board is dealt, so that board becomes its
			// first entry.
			gameState.reset();
			showUndo(false);
			colorChainView.startNewGame(difficulty);
			restartClock();
			break;
		case R.id.restart_btn:
			runOnUiThread(new ResultDisplayRunnable(this));
			colorChainView.setGameOver(false);
			restartClock();
			break;
		case R.id.undo_icon:
			// A click on the disabled icon does nothing.
			if (undoAvailable) {
				// Stepping back from a lost board resumes play, so the board is redrawn, the
				// game-over flag and the result are cleared, and the clock runs again.
				String encodedBoard = gameState.undo();
				colorChainView.loadBoard(encodedBoard);
				colorChainView.redraw();
				colorChainView.setGameOver(false);
				resultText.setVisibility(View.GONE);
				tickHandler.scheduleTick(1000);
				// Undo stays on only while older boards remain.
				showUndo(gameState.canUndo());
			}
			break;
		case R.id.settings_btn:
			settingsPopup.setVisibility(View.VISIBLE);
			break;
		case R.id.settings_close_btn:
			settingsPopup.setVisibility(View.GONE);
			break;
		case R.id.info_btn:
			startActivity(new Intent(this, ColorDripsInfo.class));
			break;
		}
	}

	/**
	 * Saves the running game and its clock; a finished game is not kept, so the next start begins
	 * a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The clock stops while paused, so background time is not counted; onResume schedules it
		// again.
		tickHandler.removeMessages(0);
		SharedPreferences.Editor editor = prefs.edit();
		if (colorChainView.gameOver) {
			editor.putInt("cc_history_items_count", 0);
		} else if (colorChainView.main != null) {
			gameState.save(editor);
			editor.putInt("cc_elapsed_key", elapsedSeconds);
		}
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the splash has ended no game runs, and initGame starts the clock.
		if (colorChainView.main != null && !colorChainView.gameOver) {
			tickHandler.scheduleTick(1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Flushes queued analytics hits before the activity is destroyed.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
		super.onDestroy();
	}
}
