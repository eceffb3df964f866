/*
 * Counts seconds: each tick increments elapsedSeconds, updates the clock and queues itself again.
 */
package com.ixlator.colordrips;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler {
	final ColorDripsMain main;

	TickHandler(ColorDripsMain m) {
		super();
		main = m;
	}

	public void scheduleTick(long delay) {
		// Removing the pending tick first keeps at most one tick queued.
		this.removeMessages(0);
		this.sendMessageDelayed(this.obtainMessage(0),delay);
	}

	@Override
	public void handleMessage(Message msg) {
		main.elapsedSeconds++;
		main.updateClock();

		scheduleTick(1000);
	}
}
