/*
 * Stand-in for the ad service's exit prompt (not rebuilt): it shows nothing.
 */
package unnamed;

import android.content.Context;

public class ExitPrompt {
	/** Whether a prompt is showing: never. */
	public static boolean show(Context context) {
		return false;
	}
}
