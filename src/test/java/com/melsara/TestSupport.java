/*
 * Helps the pattern tests: turns cell numbers into grid points, stores a lock pattern as JSON in
 * the pattern store, and replays cells on a LockPatternView as one touch gesture, laying the view
 * out first when it has no size.
 */
package com.melsara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melsara.widget.LockPatternView;
import com.melsara.widget.Point;

import java.util.ArrayList;
import java.util.List;

import unnamed.ObjectStore;
import unnamed.PatternData;
import unnamed.PrefKeys;

/** Shared steps of the tests: patterns as cell numbers 0..8, row by row. */
public class TestSupport {

	public static List<Point> points(int... cells) {
		List<Point> points = new ArrayList<Point>();
		for (int cell : cells)
			points.add(new Point(cell % 3, cell / 3));
		return points;
	}

	/** Stores the lock pattern as the confirm screen does. */
	public static void storePattern(Context context, int... cells) {
		PatternData data = new PatternData();
		data.points = points(cells);
		ObjectStore store = ObjectStore.open(context, PrefKeys.PATTERN_STORE, Context.MODE_PRIVATE);
		store.put(PrefKeys.PATTERN_KEY, data);
		store.commit();
	}

	/** Draws the cells with one touch: down on the first, through the others, up. */
	public static void draw(LockPatternView view, int... cells) {
		shadowOf(Looper.getMainLooper()).idle();
		if (view.getWidth() == 0) {
			// OR-ing 480 with EXACTLY forms the same spec as makeMeasureSpec(480, EXACTLY), giving
			// a 480 by 480 view.
			view.measure(480 | android.view.View.MeasureSpec.EXACTLY, 480 | android.view.View.MeasureSpec.EXACTLY);
			view.layout(0, 0, 480, 480);
		}
		int cellSize = Math.min(view.getWidth(), view.getHeight()) / 3;
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// At 480 pixels cells are 160 wide, so cell 4 is touched at its centre, (240, 240).
			float x = cellSize / 2 + (cells[i] % 3) * cellSize;
			float y = cellSize / 2 + (cells[i] / 3) * cellSize;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
		// Runs what the gesture left queued on the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
