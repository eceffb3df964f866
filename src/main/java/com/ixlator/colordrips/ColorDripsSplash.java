/*
 * Splash surface that decodes every splash bitmap in its constructor and runs a SplashThread on
 * its surface holder once two readiness signals have arrived: the surface being created and the
 * game being attached by setGame. If creating or starting the thread throws, it calls
 * game.initGame directly. Touches are consumed. Losing window focus halts the thread, and surface
 * destruction stops it and waits for it to end.
 */
package com.ixlator.colordrips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ColorDripsSplash extends SurfaceView implements SurfaceHolder.Callback {

	Bitmap bgSplash;
	Bitmap mainLogo;
	Bitmap pixiesLogo;
	Bitmap dripsFrame2;
	Bitmap dripsFrame3;
	Bitmap dripsFrame4;
	Bitmap dripsFrame5;
	Bitmap dripsFrame6;
	Bitmap dripsFrame7;
	Bitmap dripsFrame8a;
	Bitmap dripsFrame8b;
	Bitmap dripsFrame8c;
	
	public ColorDripsMain game;
	private SurfaceHolder holder;
	private SplashThread thread;
	/**
	 * Counts startThread calls. It is only changed inside the synchronized startThread, and any
	 * count above 1 starts a new thread.
	 */
	private volatile int readySignals = 0;
	
    public ColorDripsSplash(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusableInTouchMode(true);

        Resources res = getResources();
        bgSplash = BitmapFactory.decodeResource(res, R.drawable.bg_splash);
        mainLogo = BitmapFactory.decodeResource(res, R.drawable.main_logo_splash);
        pixiesLogo = BitmapFactory.decodeResource(res, R.drawable.logo_pixies_splash);
        dripsFrame2 = BitmapFactory.decodeResource(res, R.drawable.animation_drips_2);
        dripsFrame3 = BitmapFactory.decodeResource(res, R.drawable.animation_drips_3);
        dripsFrame4 = BitmapFactory.decodeResource(res, R.drawable.animation_drips_4);
        dripsFrame5 = BitmapFactory.decodeResource(res, R.drawable.animation_drips_5);
        dripsFrame6 = BitmapFactory.decodeResource(res, R.drawable.animation_drips_6);
        dripsFrame7 = BitmapFactory.decodeResource(res, R.drawable.animation_drips_7);
        dripsFrame8a = BitmapFactory.decodeResource(res, R.drawable.animation_drips_8_a);
        dripsFrame8b = BitmapFactory.decodeResource(res, R.drawable.animation_drips_8_b);
        dripsFrame8c = BitmapFactory.decodeResource(res, R.drawable.animation_drips_8_c);
        
		// register our interest in hearing about changes to our surface
        holder = getHolder();
        holder.addCallback(this);
        
    }
    
    // Starts the splash thread once both the surface and the game are ready.
    public synchronized void startThread() {
    	// E.g. surfaceCreated raises it to 1 and nothing starts, then setGame raises it to 2 and
    	// the thread starts; the order of the two calls does not matter. Later calls from focus
    	// regain or surface re-creation start a fresh thread.
    	readySignals++;
    	if(readySignals > 1) {
    		try {
	        	thread = new SplashThread(this, holder);
			    thread.setRunning(true);
				thread.start();
			} catch(Exception e) {
				// Fallback so the game still starts when the splash thread cannot run.
				game.initGame();
			}
        }
    }
    
    public void setGame(ColorDripsMain game) {
    	this.game = game;
		startThread();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

		// Returning true consumes every touch on the splash.
		return true;
    	
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Halts the current thread on focus loss; its running flag is read below when focus
		// returns.
		if (!hasWindowFocus) if (thread != null) thread.halt();
		// A splash halted before it ended plays again when the focus comes back, so the game starts.
		if (hasWindowFocus && thread != null && !thread.running && getVisibility() == VISIBLE) startThread();
	}
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clears the running flag, then joins, retrying after each interrupt, so this callback
		// returns only after the thread has ended.
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}
}
