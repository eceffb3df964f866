/*
 * Stand-in for the Flurry analytics agent (an outside analytics service that is not rebuilt here):
 * it logs each event with its parameters; nothing is sent anywhere.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i("FlurryAgent", event + " " + parameters);
	}
}
