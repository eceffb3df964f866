package com.ixlator.colordrips;

/**
 * Wraps view.main.gameLost() in a Runnable so it can be posted.
 */
class DripResetRunnable implements Runnable {

	DripResetRunnable(ColorDripsView view) {
		super();
		this.view = view;
	}

	final ColorDripsView view;

	public void run() {
		view.main.gameLost();
	}
}
