/*
 * Stand-in for the ad service's full-screen ad (not rebuilt): it never loads, so it never shows.
 */
package unnamed;

import android.app.Activity;

public class FullScreenAd {
	public FullScreenAd(Activity activity) {
	}

	public void setUnitId(String unitId) {
	}

	public void setListener(FullScreenAdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
