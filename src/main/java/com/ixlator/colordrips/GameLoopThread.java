/*
 * Spins with yield until the view leaves MODE_EMPTY. It then either redraws a loaded board, or
 * starts a RenderThread running the clear animation, plays sound 7 and marks the view loaded.
 */
package com.ixlator.colordrips;

class GameLoopThread extends Thread {
		final ColorDripsView view;
		
		public GameLoopThread(ColorDripsView view) {
			super();
			this.view = view;
		}
	
		public void run() {
			
			while (view.mode == ColorDripsView.MODE_EMPTY){
				Thread.yield();
			}
			
			if (view.mode == ColorDripsView.MODE_LOADED) {
				//just redraw
				view.redraw();
			}
			if (view.mode == ColorDripsView.MODE_NEW_GAME) {
				//fancy new game initialization stuff
				
				view.drawThread = new RenderThread(view, view.holder, view.clearAnim);
				view.drawThread.start();
                view.main.playSound(7);
				view.mode = ColorDripsView.MODE_LOADED;
			}
		}
	}
