/*
 * Runs the info screen. On creation it reports a screen view to two analytics trackers, loads the
 * layout and the preferences file, prepares a click sound if sound is on, and fills the statistics
 * labels from stored win, loss and best-time counts for the three entries of ColorDripsMain's key
 * arrays. A stored zero shows as a dash, and best times are seconds shown as mm:ss. A close click
 * logs an event, plays the sound and finishes. A logo click sends a conversion ping through one of
 * three randomly chosen calls, logs an event and opens a web page. onDestroy flushes analytics and
 * releases the sound pool only when it was built.
 */
package com.ixlator.colordrips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ColorDripsInfo extends Activity implements View.OnClickListener {

	/**
	 * Set up the same way in onCreate; sendEvent sends every event to both trackers.
	 */
	private Tracker analyticsTracker;
	private Tracker secondaryTracker;
	
	private SoundPool soundPool;
	/**
	 * Raw map from the key 1 to the SoundPool id of the one loaded sound; playClickSound unboxes
	 * the value as an Integer.
	 */
	private HashMap soundIds;
	/**
	 * Also records whether initSound ran: soundPool and soundIds exist only when this is true, and
	 * playClickSound and onDestroy check it before touching them.
	 */
	private boolean soundEnabled = false;
	private SharedPreferences prefs;
	private Button closeButton;
	private ImageView logoView;
	
	/**
	 * Splits seconds into zero-padded minutes and seconds, e.g. 125 gives mins 2 and secs 5, so
	 * "02:05"; minutes are not capped, so 6000 gives "100:00".
	 */
	static String formatTime(int seconds) {
		int mins = seconds / 60;
	    int secs = seconds % 60;
	    String secsStr = secs + "";
	    String minsStr = mins + "";
	    if(secs < 10) secsStr = "0" + secsStr;
	    if(mins < 10) minsStr = "0" + minsStr;
	    return minsStr + ":" + secsStr;
	}

	/**
	 * The music stream's volume as SoundPool takes it, from 0 to 1: the stream's step divided by
	 * its top step.
	 */
	static float musicVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		// The cast to float comes before the division so it is not integer division, e.g. step 7
		// of 15 gives about 0.467 rather than 0.
		return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

    /**
     * Opens the URL in whatever app handles a view intent; any exception, such as no app to handle
     * it, is swallowed, so the click then does nothing.
     */
    public static void openUrl(final Activity activity, final String url) {
    	try {
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.setData(Uri.parse(url));
	    	activity.startActivity(intent);	
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Both hits use the fixed category "ColorDrips_Info" and value 0; only action and label vary.
     */
    private void sendEvent(final String action, final String label) {
    	analyticsTracker.send(new HitBuilders.EventBuilder()
    		    .setCategory("ColorDrips_Info")
    		    .setAction(action)
    		    .setLabel(label)
    		    .setValue(0)
    		    .build());
    	secondaryTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("ColorDrips_Info")
		    .setAction(action)
		    .setLabel(label)
		    .setValue(0)
		    .build());
    }
    
    private void initSound() {
		// Lets the volume keys adjust the music stream while this screen is shown, the same stream
		// the pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 8 sounds at once on the music stream.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap();
        // Key 1 is the one playClickSound looks up.
        soundIds.put(1, soundPool.load(this, R.raw.press_btn, 1));
    }
    
    private void initViews() {
    	logoView = findViewById(R.id.lp_logo);
    	logoView.setOnClickListener(this);
        
        closeButton = findViewById(R.id.info_close_btn);
        closeButton.setOnClickListener(this);
    }
    
    public void playClickSound() {
    	// The pool is only built when sound is on, so this guard also keeps soundPool from being
    	// used while null.
    	if(soundEnabled) {
			// Read on every click so the sound follows the current stream volume.
			float audioVolume = musicVolume(this);
    		// Same volume for left and right, priority 1, no loop, normal rate.
    		soundPool.play((Integer) soundIds.get(1), 
					audioVolume, audioVolume, 1, 0, 1f);
    	}
    }
    
    /**
     * Needs prefs to be set and the layout loaded, since it reads counters and finds views. A
     * missing key reads as 0 and shows as "-".
     */
    public void updateStatistics() {
        TextView label = findViewById(R.id.how_to_play_title);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.how_to_play);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.statistics_title);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.balls);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.balls_3);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.balls_4);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.balls_5);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.wins);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.wins_3);
        // Index 0 of each key array feeds the _3 labels, 1 the _4 labels and 2 the _5 labels;
        // winKeys, loseKeys and bestTimeKeys all use this order.
        int win3 = prefs.getInt(ColorDripsMain.winKeys[0], 0);
        label.setText(win3 == 0 ? "-" : String.valueOf(win3));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.wins_4);
        int win4 = prefs.getInt(ColorDripsMain.winKeys[1], 0);
        label.setText(win4 == 0 ? "-" : String.valueOf(win4));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.wins_5);
        int win5 = prefs.getInt(ColorDripsMain.winKeys[2], 0);
        label.setText(win5 == 0 ? "-" : String.valueOf(win5));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.loses);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.loses_3);
        int lose3 = prefs.getInt(ColorDripsMain.loseKeys[0], 0);
        label.setText(lose3 == 0 ? "-" : String.valueOf(lose3));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.loses_4);
        int lose4 = prefs.getInt(ColorDripsMain.loseKeys[1], 0);
        label.setText(lose4 == 0 ? "-" : String.valueOf(lose4));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.loses_5);
        int lose5 = prefs.getInt(ColorDripsMain.loseKeys[2], 0);
        label.setText(lose5 == 0 ? "-" : String.valueOf(lose5));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.best_time);
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.best_time_3);
        // The stored best time is in seconds, e.g. 83 shows as "01:23"; 0 means no time recorded.
        int best3 = prefs.getInt(ColorDripsMain.bestTimeKeys[0], 0);
        label.setText(best3 == 0 ? "-" : formatTime(best3));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.best_time_4);
        int best4 = prefs.getInt(ColorDripsMain.bestTimeKeys[1], 0);
        label.setText(best4 == 0 ? "-" : formatTime(best4));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        label = findViewById(R.id.best_time_5);
        int best5 = prefs.getInt(ColorDripsMain.bestTimeKeys[2], 0);
        label.setText(best5 == 0 ? "-" : formatTime(best5));
        label.setTypeface(ColorDripsMain.menuTypeface);
        
        // The close button is looked up as a TextView, which works because Button extends
        // TextView.
        label = findViewById(R.id.info_close_btn);
        label.setTypeface(ColorDripsMain.menuTypeface);
    }
    
    @Override
    public void onClick(View v) {
    	 
        // Compares against the views stored by initViews, so initViews must have run before clicks
        // arrive.
        if (v.equals(closeButton)) {
        	sendEvent("close_button", "");
        	this.playClickSound();
            finish();
        } else if (v.equals(logoView)) {
        	// Math.random() is in [0, 1), so times 3 truncated gives 0, 1 or 2, each about a third
        	// of the time.
        	int selection = (int) (Math.random() * 3);
        	if(selection == 0) {
        		GoogleConversionPing.recordConversionPing(getApplicationContext(), "CONVERSION_ID", "CONVERSION_LABEL", "0", false);
        	} else if(selection == 1) {
        		AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "CONVERSION_ID", "CONVERSION_LABEL", "0", false);
        	} else {
        		AdWordsConversionReporter acr = new AdWordsConversionReporter(getApplicationContext(), "CONVERSION_ID", "CONVERSION_LABEL", "0", false);
        		acr.report();
        	}
        	sendEvent("lp_logo_button", "");
        	// The event is sent before the page opens, so it is logged even if openUrl fails.
        	openUrl(this, "http://www.studio.example");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
    	// The screen view is sent to both trackers before the layout is loaded.
    	analyticsTracker = GoogleAnalytics.getInstance(this).newTracker("UA-TRACKING-ID-1");
    	analyticsTracker.enableAdvertisingIdCollection(true);
    	analyticsTracker.setScreenName("/ColorDrips_Info");
    	analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
    	
    	secondaryTracker = GoogleAnalytics.getInstance(this).newTracker("UA-TRACKING-ID-2");
    	secondaryTracker.enableAdvertisingIdCollection(true);
    	secondaryTracker.setScreenName("/ColorDrips_Info");
    	secondaryTracker.send(new HitBuilders.AppViewBuilder().build());
    	
    	setContentView(R.layout.info_layout);
        
        // prefs must be loaded before updateStatistics reads the counters.
        prefs = getSharedPreferences("cc_file", MODE_PRIVATE); 

        // Sound defaults to on when the key has never been stored.
        soundEnabled = prefs.getBoolean("cc_sound_key", true);
        if(soundEnabled) {
        	this.initSound();
        }
        
        this.updateStatistics();
        // Needs the layout set above so findViewById can find the logo and close button.
        this.initViews();
        
    }
    
    @Override
    protected void onDestroy() {
    	// Sends queued hits now, before the activity goes away.
    	GoogleAnalytics.getInstance(this).dispatchLocalHits();
    	// The sound pool exists only if sound was enabled in onCreate.
    	if(soundEnabled) {
    		soundPool.release();
    	}
    	super.onDestroy();
    }
}
