/*
 * Drives one TimedTask on the surface. It marks the surface ready and starts the task's clock,
 * then loops: it locks the canvas, lets the task draw, posts the frame and advances the task. The
 * loop ends when the task stops or surfaceReady is cleared.
 */
package com.ixlator.colordrips;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

class RenderThread extends Thread  {
	final ColorDripsView view;
	private SurfaceHolder holder;
	private Canvas canvas=null;
	private TimedTask animation=null;

	public RenderThread(ColorDripsView view, SurfaceHolder holder, TimedTask anim) {
		super();
		this.view = view;
		this.holder = holder;
		animation = anim;
	}

	public void run() {
		
		view.surfaceReady = true;
		animation.start(SystemClock.elapsedRealtime());
	    while (animation.isRunning() && view.surfaceReady) {
	    	canvas = null;
	        try {
	            canvas = holder.lockCanvas(null);
	            if (canvas != null){
	                animation.draw(canvas);
	            }
	        } finally {
	            if (canvas != null) {
	                holder.unlockCanvasAndPost(canvas);
	            }

	            // update runs in the finally block, so the task's time still advances on frames
	            // where lockCanvas returned null.
	            animation.update(SystemClock.elapsedRealtime());
	        }

	    }//while
	}
}
