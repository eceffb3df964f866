/*
 * Drives the game under Robolectric without a device. DeviceSurface gives each SurfaceView a
 * holder whose canvases draw into a bitmap, and launch builds the activity and fires
 * surfaceCreated on both surface views. settle then advances the main looper in 20 ms steps while
 * the game's drawing thread runs in real time. step feeds one touch or click and settles again.
 * play ends by drawing the window and both surface bitmaps into one PNG. ColorDripsTest reuses
 * these helpers.
 */
package com.ixlator.colordrips;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts ColorDripsMain with Robolectric as its host and plays the device's part: the surfaces are
 * created and drawn into bitmaps, and time passes until the splash and each step's animations
 * have ended. Run it with: mvn -B test -Dtest=ColorDripsLauncher -Dtaps="3,0 new_game_btn"
 * where "x,y" touches board cell column x, row y (row 0 at the bottom) and any other word clicks
 * the view with that id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-mdpi", shadows = ColorDripsLauncher.DeviceSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDripsLauncher {

	/**
	 * A device's surface: lockCanvas gives a canvas on a bitmap of the view's size.
	 */
	@Implements(SurfaceView.class)
	public static class DeviceSurface extends ShadowSurfaceView {
		/**
		 * Created on the first lockCanvas at the view's laid-out size and then kept, so each frame
		 * draws over the last; null until something locks.
		 */
		Bitmap surface;
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				if (surface == null) {
					// Needs a laid-out view, since createBitmap rejects a width or height of 0.
					surface = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(surface);
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				// The dirty rectangle is ignored and the whole bitmap is handed out.
				return lockCanvas();
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static DeviceSurface surface(SurfaceView view) {
		// Gives the DeviceSurface that Robolectric attaches to this view, because @Config lists
		// the class as a shadow.
		return Shadow.extract(view);
	}

	/**
	 * Starts the activity as the launcher does, shows both surfaces and waits for the first board.
	 */
	static ColorDripsMain start() {
		return launch().get();
	}

	static ActivityController<ColorDripsMain> launch() {
		// setup takes the activity through create, start, resume and visible, as a launch does.
		ActivityController<ColorDripsMain> controller = Robolectric.buildActivity(ColorDripsMain.class).setup();
		ColorDripsMain main = controller.get();
		for (SurfaceView view : new SurfaceView[] { main.splash, main.colorChainView }) {
			DeviceSurface device = surface(view);
			// The list is copied first, so a callback that adds or removes callbacks does not
			// disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(device.holder.getCallbacks())) {
				// Both views wait for surfaceCreated before drawing, and nothing else calls it
				// here.
				callback.surfaceCreated(device.holder);
			}
		}
		settle(main);
		return controller;
	}

	static boolean animating(ColorDripsView view) {
		Thread thread = view.drawThread;
		// A thread not yet started counts, and a finished one may have handed on to the next.
		return thread != null && (thread.getState() != Thread.State.TERMINATED || thread != view.drawThread);
	}

	/**
	 * Lets time pass until the splash is gone, the board is shown and no animation runs.
	 */
	static void settle(ColorDripsMain main) {
		// A 30-second wall-clock cap ends the loop if the game never settles; settle then returns
		// quietly and the callers' asserts fail instead.
		long end = System.currentTimeMillis() + 30000;
		do {
			// Each turn advances the looper clock 20 ms and runs what is due, then sleeps 2 ms of
			// real time so the drawing thread can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while ((main.splash.getVisibility() == View.VISIBLE || main.colorChainView.mode != ColorDripsView.MODE_LOADED
				|| animating(main.colorChainView)) && System.currentTimeMillis() < end);
		// A last idle runs whatever the drawing thread posted during the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * "x,y" touches that board cell; any other word clicks the view with that id name.
	 */
	static void step(ColorDripsMain main, String word) {
		ColorDripsView view = main.colorChainView;
		if (word.contains(",")) {
			String[] xy = word.split(",");
			// Aims at the cell's centre, with rows flipped because row 0 is at the bottom: with
			// 60-pixel cells, "3,0" gives x = 3.5 * 60 = 210 and y = 9.5 * 60 = 570.
			float x = (Integer.parseInt(xy[0]) + 0.5f) * view.board.width;
			float y = (9 - Integer.parseInt(xy[1]) + 0.5f) * view.board.height;
			// A single ACTION_DOWN at time 0 is the whole touch; no ACTION_UP follows.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		} else {
			// The id is looked up by name at run time; getIdentifier returns 0 for an unknown
			// name.
			main.findViewById(main.getResources().getIdentifier(word, "id", main.getPackageName())).performClick();
		}
		settle(main);
	}

	/**
	 * The board as 10 lines of 8 digits, top row first, 0 for empty.
	 */
	static String board(ColorDripsMain main) {
		StringBuilder sb = new StringBuilder();
		// y counts down from 9, so the first printed line is the top row, as on screen.
		for (int y = 9; y >= 0; y--) {
			for (int x = 0; x < 8; x++) {
				sb.append(main.colorChainView.board.getCell(x, y));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	static void print(ColorDripsMain main, String step) {
		TextView clock = (TextView) main.findViewById(R.id.clock_text);
		TextView result = (TextView) main.findViewById(R.id.result_text);
		System.out.println("after " + step + ": clock " + clock.getText()
				+ (result.getVisibility() == View.VISIBLE ? ", " + result.getText() : "") + "\n" + board(main));
	}

	@Test
	public void play() throws Exception {
		final ColorDripsMain main = start();
		// The ad network's part: mediation asks the house banner for its view.
		new CustomAd().requestBannerAd(new CustomEventBannerListener() {
			public void onReceivedAd(View view) {
				main.adView.addView(view);
			}

			public void onClick() {
			}

			public void onPresentScreen() {
			}

			public void onLeaveApplication() {
			}
		}, main, "house", null, new AdSize(), new MediationAdRequest(), null);
		print(main, "start");
		// Splits on runs of whitespace; an empty property yields one empty word, which is skipped.
		for (String word : System.getProperty("taps", "").trim().split("\\s+")) {
			if (!word.isEmpty()) {
				step(main, word);
				print(main, word);
			}
		}

		// Drawing the decor view does not include surface content, so each shown surface's bitmap
		// is painted on top at its window position.
		View window = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		window.draw(canvas);
		for (SurfaceView view : new SurfaceView[] { main.splash, main.colorChainView }) {
			if (view.isShown() && surface(view).surface != null) {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				canvas.drawBitmap(surface(view).surface, at[0], at[1], null);
			}
		}
		// The path is relative to the working directory, which is the project root under Maven.
		File png = new File("target/colordrips.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window saved as " + png.getAbsolutePath());
	}
}
