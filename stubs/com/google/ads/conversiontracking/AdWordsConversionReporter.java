/*
 * Stand-in for the ad network's conversion reporter (an outside ad service that is not rebuilt
 * here): it logs the conversion it is given; nothing is sent anywhere.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	private final String conversion;

	/**
	 * The context is dropped here; the library keeps it to send the report.
	 */
	public AdWordsConversionReporter(Context context, String conversionId, String label, String value, boolean repeatable) {
		conversion = conversionId + " " + label + " " + value + " " + repeatable;
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
		new AdWordsConversionReporter(context, conversionId, label, value, repeatable).report();
	}

	public void report() {
		Log.i("AdWordsConversionReporter", conversion);
	}
}
