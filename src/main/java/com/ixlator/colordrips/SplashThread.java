package com.ixlator.colordrips;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

/**
 * Plays the splash once: six timed frames that add drips step by step, then a fade to black, then
 * asks the game to start.
 */
class SplashThread extends Thread {
	final ColorDripsSplash splash;

	private SurfaceHolder holder;
	volatile boolean running = false;

	public void halt() {
		running = false;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	public SplashThread( ColorDripsSplash splash, SurfaceHolder sholder) {
		this.splash = splash;
		holder = sholder;
	}

	@Override
	public void run() {
		Canvas c;
		Resources r;
		
		r = splash.getResources();
		// All drip and logo positions come from dimension resources, already converted to pixels
		// for the current screen density.
		int xPink=r.getDimensionPixelSize(R.dimen.splash_pink_x),
				yPink=r.getDimensionPixelSize(R.dimen.splash_pink_y),
				xBlue1=r.getDimensionPixelSize(R.dimen.splash_blue_1_x),
				yBlue1=r.getDimensionPixelSize(R.dimen.splash_blue_1_y),
				xBlue2=r.getDimensionPixelSize(R.dimen.splash_blue_2_x),
				yBlue2=r.getDimensionPixelSize(R.dimen.splash_blue_2_y),
				xPurple1=r.getDimensionPixelSize(R.dimen.splash_purple_1_x),
				yPurple1=r.getDimensionPixelSize(R.dimen.splash_purple_1_y),
				xPurple2=r.getDimensionPixelSize(R.dimen.splash_purple_2_x),
				yPurple2=r.getDimensionPixelSize(R.dimen.splash_purple_2_y),
				xPurple3=r.getDimensionPixelSize(R.dimen.splash_purple_3_x),
				yPurple3=r.getDimensionPixelSize(R.dimen.splash_purple_3_y),
				xPixies=r.getDimensionPixelSize(R.dimen.splash_bottom_pixies_x),
				yPixies=r.getDimensionPixelSize(R.dimen.splash_bottom_pixies_y);

        // Once the thread is halted, or if this or any later lock returns null, every remaining
        // frame, the fade and the finish callback are skipped.
        c = running ? holder.lockCanvas() : null;
        if (c != null) {
                // Each frame is redrawn from the background up, because a surface canvas does not
                // keep its pixels between lock and unlock.
                c.drawBitmap(splash.bgSplash, 0f, 0f, null);
                c.drawBitmap(splash.mainLogo, 0f, 0f, null);
                c.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);

                // The frame is posted before sleeping so that it stays visible during the pause.
                holder.unlockCanvasAndPost(c);

                // Keep it on the screen for a bit
                try {
                        // Interruptions are swallowed, so an interrupt cannot shorten the
                        // sequence.
                        sleep(750);
                } catch (Exception e) {
                        // ignore
                }

                c = running ? holder.lockCanvas(null) : null;
                if (c != null) {
                        // The game plays drip sounds 0 to 3 as the drips are added; the fifth
                        // frame is drawn without a new sound.
                        splash.game.playSound(0);
        		c.drawBitmap(splash.bgSplash, 0f, 0f, null);
        		c.drawBitmap(splash.mainLogo, 0f, 0f, null);
        		c.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);
        		c.drawBitmap(splash.dripsFrame2, xPink, yPink, null);
				
                        holder.unlockCanvasAndPost(c);

			// Keep it on the screen for a bit
			try {
				sleep(100);
			} catch (Exception e) {
				// ignore
			}
			
			c = running ? holder.lockCanvas(null) : null;
			if (c != null) {
				splash.game.playSound(1);
				c.drawBitmap(splash.bgSplash, 0f, 0f, null);
				c.drawBitmap(splash.mainLogo, 0f, 0f, null);
				c.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);

				c.drawBitmap(splash.dripsFrame2, xPink, yPink, null);
				c.drawBitmap(splash.dripsFrame3, xBlue1, yBlue1, null);
				c.drawBitmap(splash.dripsFrame5, xPurple1, yPurple1, null);

		        holder.unlockCanvasAndPost(c);

				// Keep it on the screen for a bit
				try {
					sleep(30);
				} catch (Exception e) {
					// ignore
				}
				
				c = running ? holder.lockCanvas(null) : null;
				if (c != null) {
					splash.game.playSound(2);
					c.drawBitmap(splash.bgSplash, 0f, 0f, null);
					c.drawBitmap(splash.mainLogo, 0f, 0f, null);
					c.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);

					c.drawBitmap(splash.dripsFrame2, xPink, yPink, null);
					c.drawBitmap(splash.dripsFrame4, xBlue2, yBlue2, null);
					c.drawBitmap(splash.dripsFrame6, xPurple2, yPurple2, null);

			        holder.unlockCanvasAndPost(c);

					// Keep it on the screen for a bit
					try {
						sleep(150);
					} catch (Exception e) {
						// ignore
					}
	
					c = running ? holder.lockCanvas(null) : null;
					if (c != null) {
						c.drawBitmap(splash.bgSplash, 0f, 0f, null);
						c.drawBitmap(splash.mainLogo, 0f, 0f, null);
						c.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);

						c.drawBitmap(splash.dripsFrame2, xPink, yPink, null);
						c.drawBitmap(splash.dripsFrame4, xBlue2, yBlue2, null);
						c.drawBitmap(splash.dripsFrame6, xPurple2, yPurple2, null);
						c.drawBitmap(splash.dripsFrame7, xPurple3, yPurple3, null);

				        holder.unlockCanvasAndPost(c);

						// Keep it on the screen for a bit
						try {
							sleep(100);
						} catch (Exception e) {
							// ignore
						}

						c = running ? holder.lockCanvas(null) : null;
						if (c != null) {
							splash.game.playSound(3);
							c.drawBitmap(splash.bgSplash, 0f, 0f, null);
							c.drawBitmap(splash.mainLogo, 0f, 0f, null);
							c.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);

							c.drawBitmap(splash.dripsFrame2, xPink, yPink, null);
							c.drawBitmap(splash.dripsFrame4, xBlue2, yBlue2, null);
							c.drawBitmap(splash.dripsFrame6, xPurple2, yPurple2, null);
							c.drawBitmap(splash.dripsFrame7, xPurple3, yPurple3, null);
							// These three drip positions are read from resources at draw time
							// instead of being cached above.
							c.drawBitmap(splash.dripsFrame8a, r.getDimensionPixelSize(R.dimen.splash_purple_4_x),
									r.getDimensionPixelSize(R.dimen.splash_purple_4_y), null);
							c.drawBitmap(splash.dripsFrame8b, r.getDimensionPixelSize(R.dimen.splash_purple_5_x),
									r.getDimensionPixelSize(R.dimen.splash_purple_5_y), null);
							c.drawBitmap(splash.dripsFrame8c, r.getDimensionPixelSize(R.dimen.splash_purple_6_x),
									r.getDimensionPixelSize(R.dimen.splash_purple_6_y), null);

					        holder.unlockCanvasAndPost(c);

							// Keep it on the screen for a bit
							try {
								sleep(400);
							} catch (Exception e) {
								// ignore
							}
							Paint paint = new Paint();
							// The final frame is rendered once into a 480x854 offscreen bitmap, so
							// each fade step draws a single bitmap; anything beyond that size is
							// cut off.
							Bitmap finalFrame = Bitmap.createBitmap(480, 854, Bitmap.Config.RGB_565);
							Canvas finalCanvas = new Canvas(finalFrame);
							finalCanvas.drawBitmap(splash.bgSplash, 0f, 0f, null);
							finalCanvas.drawBitmap(splash.mainLogo, 0f, 0f, null);
							finalCanvas.drawBitmap(splash.pixiesLogo, xPixies, yPixies, null);

							finalCanvas.drawBitmap(splash.dripsFrame2, xPink, yPink, null);
							finalCanvas.drawBitmap(splash.dripsFrame4, xBlue2, yBlue2, null);
							finalCanvas.drawBitmap(splash.dripsFrame6, xPurple2, yPurple2, null);
							finalCanvas.drawBitmap(splash.dripsFrame7, xPurple3, yPurple3, null);
							finalCanvas.drawBitmap(splash.dripsFrame8a, r.getDimensionPixelSize(R.dimen.splash_purple_4_x),
									r.getDimensionPixelSize(R.dimen.splash_purple_4_y), null);
							finalCanvas.drawBitmap(splash.dripsFrame8b, r.getDimensionPixelSize(R.dimen.splash_purple_5_x),
									r.getDimensionPixelSize(R.dimen.splash_purple_5_y), null);
							finalCanvas.drawBitmap(splash.dripsFrame8c, r.getDimensionPixelSize(R.dimen.splash_purple_6_x),
									r.getDimensionPixelSize(R.dimen.splash_purple_6_y), null);
				
							try {
								sleep(400);
							} catch (Exception e) {
								// ignore
							}
							// Fade the final frame out to black
							for (int alpha=255; alpha>=0; alpha-=15){
								// Alpha goes 255, 240, down to 0 in steps of 15, which gives 18
								// frames with no sleep between them.
								try {
									c = running ? holder.lockCanvas(null) : null;
									if (c != null) {
										paint.setAlpha(alpha);
										// Black is drawn first so that lowering the bitmap alpha
										// blends toward black.
										c.drawColor(Color.BLACK);
										c.drawBitmap(finalFrame, 0f, 0f, paint);
									}
								} finally {
									if (c != null)
										holder.unlockCanvasAndPost(c);
								}
							}
							// initGame has to run on the UI thread, so it is posted there from
							// this background thread.
							if (running) splash.game.runOnUiThread(new SplashFinishRunnable(this));
						}
					}
				}
			}
		}
        }
	}
}
