/*
 * Stand-in for the banner view of the ad service, which is not rebuilt here. It is an empty view
 * that a layout can hold; it never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
	}

	/** Loads nothing. */
	public void loadAd(AdRequest request) {
	}

	public void c() {
	}
}
