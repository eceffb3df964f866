/*
 * Animates the selected cells over eight frames. onTick turns elapsed time into a frame index, and
 * draw paints the background and then each filled cell, using that frame for selected cells.
 */
package com.ixlator.colordrips;

import android.graphics.Canvas;

public class DripAnimation extends TimedTask {
	
	public DripAnimation(ColorDripsView view){
		super(view);
	}
	
	private long speed = 25;

	private final long maxFrames=8;
	
	@Override
	public void draw(Canvas c) {
		int y,x;
		int frame=getFrame();
		c.drawBitmap(view.background, 0, 0, null);
		for (x=0; x < 8; x++) {
			for (y=0; y < 10; y++) {
				byte cell=view.board.getCell(x,y);
				if (cell > 0){
					if (view.isSelected(x,y)){
						// Row 0 is drawn at the bottom, so y=0 lands at height*9.
						c.drawBitmap(view.frames[cell][frame], view.board.width * x, 
								view.board.height * (10-y-1), null);
					} else {
						c.drawBitmap(view.offBitmaps[cell], view.board.width * x, 
								view.board.height * (10-y-1), null);
					}
				}
			}
		}
	}

	private int frame=0;
	@Override
	protected void onTick() {
		// At 25 frames per second, 200 ms gives frame 5. From 320 ms on, f2 reaches 8, so the last
		// frame, 7, is held and the task stops.
		long f2 = getElapsed() * speed/1000;
		frame = (int) f2;
		if (f2 >= maxFrames){
			frame = 7;
			stop();
		}
	}
	public int getFrame() {
		return frame;
	}
}
