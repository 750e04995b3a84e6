package unnamed;

import android.app.Activity;

import com.melsara.widget.LockPatternView;

/** Common set-up of the pattern screens. */
public class ActivityHelper {
	/** Sets the screen's layout; the screen itself then finds its views and sets the listener. */
	public static void setup(Activity activity, int layout, LockPatternView.PatternListener listener) {
		activity.setContentView(layout);
	}
}
