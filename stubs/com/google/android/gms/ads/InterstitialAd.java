/*
 * Stand-in for the ad service's full-screen ad (not rebuilt): it never loads, so it never shows.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public class InterstitialAd {
	public InterstitialAd(Activity activity) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
