/*
 * Stand-in for an analytics tracker (an outside service that is not rebuilt here): it logs each
 * hit with its tracking id and screen name; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		// Only logs; the setting is not kept as the library keeps it.
		Log.i("Tracker", trackingId + " advertising id collection " + enabled);
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", trackingId + " " + screenName + " " + hit);
	}
}
