/*
 * Stand-in for the ad service's banner request (not rebuilt); the banner stand-in loads nothing
 * with it.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		/** Names a test device; the stand-in has no use for it. */
		public Builder addTestDevice(String testDevice) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
