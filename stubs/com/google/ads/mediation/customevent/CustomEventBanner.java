/*
 * Stand-in for the ad network's custom banner type (an outside ad service that is not rebuilt
 * here): mediation asks an implementation for a banner and destroys it when done.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParam, AdSize adSize, MediationAdRequest mad, Object customEventExtra);

	void destroy();
}
