/*
 * Stand-in for the ad network's banner view (an outside ad service that is not rebuilt here): a
 * plain FrameLayout that the layout places and that a served banner view is put into.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	/**
	 * Ignores the ad attributes the library reads from attrs.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
