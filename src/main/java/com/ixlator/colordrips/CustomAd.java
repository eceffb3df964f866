/*
 * Supplies a mediation banner without any network request: it builds an image view from a bundled
 * drawable, attaches a click listener and hands the view straight back to the listener.
 */
package com.ixlator.colordrips;

import android.app.Activity;
import android.widget.ImageView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class CustomAd implements CustomEventBanner {

	public CustomAd() {

	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, String label, String serverParam, AdSize adSize, MediationAdRequest mad, Object customEventExtra) {
		ImageView ad = new ImageView(activity);
		ad.setImageResource(R.drawable.floodit_ad);
		ad.setOnClickListener(new MarketClickListener(this,listener,activity));
		listener.onReceivedAd(ad);
	}

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	@Override
	public void destroy() {
	}

}
