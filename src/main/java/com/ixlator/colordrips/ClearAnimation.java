/*
 * Draws a new board growing into place: onTick turns the time since start into a frame index
 * counting down from 7, and draw paints every filled cell with that frame of its color over the
 * background.
 */
package com.ixlator.colordrips;

import android.graphics.Canvas;

/**
 * Shows a new board: every cell runs its drip frames backwards, 7 down to 0, so the blocks grow
 * into place.
 */
public class ClearAnimation extends TimedTask {

	public ClearAnimation(ColorDripsView view){
		super(view);
	}

	/**
	 * Frames per second, as in DripAnimation: frame 0 shows from 280 ms, and at 320 ms the
	 * animation stops.
	 */
	private long speed = 25;

	private final long maxFrames=8;

	private int frame=7;

	@Override
	public void draw(Canvas c) {
		int y,x;
		c.drawBitmap(view.background, 0, 0, null);
		for (x=0; x < 8; x++) {
			for (y=0; y < 10; y++) {
				byte cell=view.board.getCell(x,y);
				if (cell > 0){
					// Row 0 is at the bottom of the screen, so the pixel top is height*(9-y).
					c.drawBitmap(view.frames[cell][frame], view.board.width * x,
							view.board.height * (10-y-1), null);
				}
			}
		}
	}

	@Override
	protected void onTick() {
		// Integer division, so 200 ms gives f2 = 5 and frame 2.
		long f2 = getElapsed() * speed/1000;
		frame = (int) (maxFrames - 1 - f2);
		// From f2 = 8 on, the index would be negative, so it is pinned to 0 before the task stops.
		if (f2 >= maxFrames){
			frame = 0;
			stop();
		}
	}
}
