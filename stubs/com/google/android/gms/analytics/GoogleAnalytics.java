/*
 * Stand-in for the analytics service (an outside service that is not rebuilt here): it hands out
 * trackers and logs what it is given; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void dispatchLocalHits() {
		// The library dispatches stored hits here; this only logs.
		Log.i("GoogleAnalytics", "dispatchLocalHits");
	}
}
