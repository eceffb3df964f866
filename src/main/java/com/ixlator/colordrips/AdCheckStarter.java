/*
 * Runnable that starts a connectivity check toggling the ad view's visibility.
 */
package com.ixlator.colordrips;

class AdCheckStarter implements Runnable {
	final ColorDripsMain main;

	AdCheckStarter(ColorDripsMain m) {
		main = m;
	}

	@Override
	public void run() {
		new ConnectivityCheckTask(main.adView).execute();
	}
}
