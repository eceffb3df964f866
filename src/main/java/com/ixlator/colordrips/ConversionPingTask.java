package com.ixlator.colordrips;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Sends a one-time download conversion ping with a hashed device ID, on its own thread.
 */
public class ConversionPingTask implements Runnable {

	/**
	 * Held weakly so the context can be collected; if it is gone, run logs an error and stops.
	 */
	private final WeakReference contextRef;

	public ConversionPingTask(Context context) {
		this.contextRef=new WeakReference(context);
	}

	/**
	 * Computes the SHA-1 hash of the Android Secure ID.
	 */
	private static String getHashedAndroidId(final Context context) {
		// Returns 40 lowercase hex digits. %040x restores the leading zeros that BigInteger drops,
		// and Locale.US keeps the digits ASCII.
		String hashedId = null;

		if (context != null) {
			final String encodedId = Settings.Secure.getString(context
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (encodedId != null) {
				final byte[] hashedIdBytes = sha1(encodedId);

				if (hashedIdBytes != null) {
					// Convert the binary value to its equivalent hex form.
					hashedId = String
							.format(Locale.US, "%040x", new BigInteger(1,
									hashedIdBytes));
				}
			}
		}

		return hashedId;
	}

	/**
	 * @return null if hashing is not supported
	 */
	private static byte[] sha1(final String in) {
		byte[] out = null;

		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Uses the platform default charset.
			out = md.digest(in.getBytes());
		} catch (final NoSuchAlgorithmException e) {
			out = null;
		}

		return out;
	}

	private static SharedPreferences getPrefs(final Context context) {
		return context == null ? null : context.getSharedPreferences(
				"jumptap_file", Context.MODE_PRIVATE);
	}

	/**
	 * Starts a new thread for sending the app download conversion ping.
	 */
	public void start() {
		// Network I/O has to stay off the UI thread.
		final Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Sends the app download conversion ping. If the conversion has already
	 * been reported, the method does nothing.
	 */
	public void run() {
		// The context is read again further down and may have been collected in between; in that
		// case the hash is null and nothing is sent.
		final SharedPreferences preferences = getPrefs((Context)contextRef.get());
		if (preferences == null) {
			Log
					.e("jumptap",
							"Unable to retrieve shared preferences. Please check context.");
			return;
		} else {
			if (preferences.getBoolean("conversionReported", false)) {
				// Already reported conversion, nothing to do now.
				return;
			}
		}

		final String hashedAndroidId = getHashedAndroidId((Context)contextRef.get());

		if (hashedAndroidId == null) {
			// Hashed value is not available, do not proceed.
			Log
					.e("jumptap",
							"Unable to retrieve encoded Android ID. Please check context.");

		} else {

			final String pingUrl = "http://a.jumptap.com/a/conversion?hid_sha1="
					+ hashedAndroidId
					+ "&app=com.ixlator.colordrips&event=Download&amount=0.01&currency=USD&units=1";

			HttpURLConnection conn = null;
			try {
				// Open connection to URL to initiate request.
				conn = (HttpURLConnection) new URL(pingUrl).openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setUseCaches(false);

				// The status and header are read before disconnect and checked afterwards.
				int httpStatusCode = 0;
				String jtErrorHeader = null;

				try {
					// Connect and get HTTP status code and error header.
					conn.connect();
					httpStatusCode = conn.getResponseCode();
					jtErrorHeader = conn.getHeaderField("jt-error");
				} finally {
					// Always close connection to free up system resources.
					conn.disconnect();
				}

				if (httpStatusCode != HttpURLConnection.HTTP_OK) {
					Log.e("jumptap", "Received non-200 HTTP status code "
							+ httpStatusCode);

				} else if (jtErrorHeader != null) {
					Log.e("jumptap", "Received error HTTP header: "
							+ jtErrorHeader);

				} else {
					// Conversion reported successfully, so mark it as
					// reported.
					final SharedPreferences.Editor editor = preferences
							.edit();
					// The flag is set only after a 200 response with no jt-error header, so any
					// failure, including an IOException, leads to a retry on the next run.
					editor.putBoolean("conversionReported", true);
					editor.commit();
				}

			} catch (final IOException e) {
				Log.e("jumptap", "Unable to send conversion ping.");
			}
		}
	}

}
