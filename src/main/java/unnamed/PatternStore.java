package unnamed;

import com.melsara.widget.Point;

import java.util.ArrayList;
import java.util.List;

/** Keeps a copy of the pattern drawn last on a screen. */
public class PatternStore {
	private List<Point> lastPattern = new ArrayList<Point>();

	public void save(List<Point> pattern) {
		lastPattern = new ArrayList<Point>(pattern);
	}
}
