/*
 * Re-enables undo: sets the flag and swaps the icon to its enabled drawable.
 */
package com.ixlator.colordrips;

class ShowBackgroundRunnable implements Runnable {
	final ColorDripsMain main;

	ShowBackgroundRunnable(ColorDripsMain m) {
		main = m;
	}

	@Override
	public void run() {
		main.undoAvailable = true;
		main.undoIconView.setImageDrawable(main.undoDrawable);
	}
}
