package com.melsara.widget;

/**
 * A cell of the pattern grid, or a position in pixels. Equal coordinates make equal points, so a
 * set of points finds a cell that was already hit.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point other) {
		this(other.x, other.y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point))
			return false;
		Point p = (Point) o;
		return p.x == x && p.y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
