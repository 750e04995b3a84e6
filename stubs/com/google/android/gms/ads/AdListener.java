/*
 * Stand-in for the ad service's listener (not rebuilt). The ad stand-ins never load an ad, so
 * these are never called.
 */
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void d() {
	}
}
