/*
 * Disables undo; then, if gameState holds an encoded board, restores it into the game view, plays
 * a sound and repaints.
 */
package com.ixlator.colordrips;

class ResultDisplayRunnable implements Runnable {
	final ColorDripsMain main;

	ResultDisplayRunnable(ColorDripsMain m) {
		this.main = m;
	}

	@Override
	public void run() {
		main.undoIconView.setImageDrawable(main.undoDisabledDrawable);
		main.undoAvailable = false;

		String encodedBoard = main.gameState.first();
		if (encodedBoard != null) {
			main.playSound(12);
			main.colorChainView.loadBoard(encodedBoard);
			main.colorChainView.redraw();
		}
	}
}
