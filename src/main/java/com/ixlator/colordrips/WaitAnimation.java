/*
 * Animates cells sliding into the places the board's shifts give them. onTick turns the elapsed
 * time into one shared distance in thousandths of a cell. draw moves each filled cell's bitmap
 * left and down by that distance, capped at the cell's own shift. setMaxShift must be called
 * first, since the larger of its two values ends the task.
 */
package com.ixlator.colordrips;

import android.graphics.Canvas;

/**
 * Slides every cell towards the place that DripBoard.dropCells gives it: getShiftY rows down and
 * getShiftX columns left, each cell no further than its own shift.
 */
public class WaitAnimation extends TimedTask {

	public WaitAnimation(ColorDripsView view){
		super(view);
	}

	/**
	 * Cells per second: a shift of 2 is covered after 250 ms.
	 */
	private long speed = 8;

	private byte maxShiftX=0;
	private byte maxShiftY=0;

	/**
	 * How far every cell has slid so far, in thousandths of a cell.
	 */
	private long distance=0;

	/**
	 * Takes the largest shifts from DripBoard.computeShifts, which bound the animation's length.
	 */
	public void setMaxShift(byte maxShiftX, byte maxShiftY) {
		this.maxShiftX = maxShiftX;
		this.maxShiftY = maxShiftY;
	}

	@Override
	public void draw(Canvas c) {
		int y,x;
		c.drawBitmap(view.background, 0, 0, null);
		for (x=0; x < 8; x++) {
			for (y=0; y < 10; y++) {
				byte cell=view.board.getCell(x,y);
				if (cell > 0){
					float dx = Math.min(distance, 1000L * view.board.getShiftX(x,y)) / 1000f;
					float dy = Math.min(distance, 1000L * view.board.getShiftY(x,y)) / 1000f;
					// Row 0 is at the bottom of the screen, so sliding down adds to the pixel top.
					c.drawBitmap(view.offBitmaps[cell], view.board.width * (x-dx),
							view.board.height * (10-y-1+dy), null);
				}
			}
		}
	}

	@Override
	protected void onTick() {
		// 8 cells per second times milliseconds gives thousandths of a cell: 62 ms gives 496,
		// about half a cell.
		distance = getElapsed() * speed;
		// If both maximums are 0, the first tick stops the task.
		if (distance >= 1000L * Math.max(maxShiftX, maxShiftY)){
			stop();
		}
	}
}
