/*
 * Base for animations driven by outside time. start records the start time and runs onTick, update
 * moves the current time and runs onTick while running, and getElapsed returns the difference
 * between the two.
 */
package com.ixlator.colordrips;

import android.graphics.Canvas;

public abstract class TimedTask {
	private long startTime = 0;
	private long currentTime = 0;
	private long lastTick = 0;
	private boolean running = false;
	private boolean finished = false;
	
	protected ColorDripsView view;
		
	public TimedTask() {
		
	}

	public TimedTask(ColorDripsView view) {
		this();
		this.view = view;
	}

	/**
	 * The view is notified before running is cleared, so isRunning still returns true during that
	 * callback.
	 */
	public void stop() {
		if (view!=null) {
			view.onAnimationFinished(this);
		}
		
		running = false;
	}

	public void start(long systemTime) {
		running = true;
		
		startTime = systemTime;
		currentTime = startTime;
		
		onTick();
	}
	
	protected abstract void onTick();

	protected abstract void draw(Canvas c);
	
	public void update(long systemTime) {
		if (!running) {
			return;
		}
		
		currentTime = systemTime;
		onTick();
	}

	public boolean isRunning() {
		return running && !finished;
	}

	protected long getElapsed() {
		return currentTime - startTime;
	}
}
