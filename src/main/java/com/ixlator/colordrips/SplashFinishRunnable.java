package com.ixlator.colordrips;

/**
 * Calls initGame on the UI thread after the splash has faded out.
 */
class SplashFinishRunnable implements Runnable {
	final SplashThread thread;
	
	SplashFinishRunnable(SplashThread spt) {
		thread=spt;
	}

	public void run() {
		thread.splash.game.initGame();
	}
}
