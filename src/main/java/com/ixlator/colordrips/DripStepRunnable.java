package com.ixlator.colordrips;

/**
 * Wraps view.main.gameWon() in a Runnable so it can be posted.
 */
class DripStepRunnable implements Runnable {

	DripStepRunnable(ColorDripsView view) {
		super();
		this.view = view;
	}

	final ColorDripsView view;

	public void run() {
		view.main.gameWon();
	}
}
