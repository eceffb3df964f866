/*
 * Stand-in for the ad network's conversion ping (an outside ad service that is not rebuilt here):
 * it logs the conversion it is given; nothing is sent anywhere.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class GoogleConversionPing {

	public static void recordConversionPing(Context context, String conversionId, String label, String value, boolean repeatable) {
		// The context goes unused; the library sends with it.
		Log.i("GoogleConversionPing", conversionId + " " + label + " " + value + " " + repeatable);
	}
}
