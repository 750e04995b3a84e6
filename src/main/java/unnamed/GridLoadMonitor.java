package unnamed;

import android.content.Context;
import android.util.Log;

/** Reports a pattern grid that took a second or more to build. */
public class GridLoadMonitor {
	public static void onSlowLoad(Context context) {
		Log.w("GridLoadMonitor", "slow pattern grid build in " + context.getPackageName());
	}
}
