package unnamed;

import com.melsara.widget.Point;

import java.util.List;

/** A stored pattern: its cells in the order they were drawn. */
public class PatternData {
	public List<Point> points;

	public List<Point> getPoints() {
		return points;
	}
}
