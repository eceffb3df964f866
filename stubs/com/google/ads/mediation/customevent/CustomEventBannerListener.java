/*
 * Stand-in for the ad network's mediation listener (an outside ad service that is not rebuilt
 * here): mediation hands one in to receive the banner view and hear of its taps.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Lacks the library's failure and dismiss callbacks.
 */
public interface CustomEventBannerListener {

	void onReceivedAd(View view);

	void onClick();

	void onPresentScreen();

	void onLeaveApplication();
}
