/*
 * Handles a tap on a custom banner ad. It reports the click, the presented screen and leaving the
 * application to the banner listener, then opens a market details page with an ACTION_VIEW intent.
 */
package com.ixlator.colordrips;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

class MarketClickListener  implements View.OnClickListener {
	final CustomAd ad;
	final CustomEventBannerListener listener;
	final Activity activity;
	
	MarketClickListener(CustomAd ad,
			CustomEventBannerListener listener, Activity activity) {
		this.ad=ad;
		this.listener=listener;
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		// Any Throwable raised here, including one from a missing handler for the market link, is
		// caught and dropped.
		try {
			listener.onClick();
			listener.onPresentScreen();
			listener.onLeaveApplication();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.ixlator.flood"));
			activity.startActivity(i);
		} catch (Throwable t){
		}
	}
}
