package com.melsara.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.GridLoadMonitor;
import unnamed.PatternCell;

/**
 * Square grid of gridLength x gridLength cells. It shows defaultPattern; in practice mode it
 * records touches into pattern.
 */
public class LockPatternView extends View {

	String savedButtons;
	String buttonPaths[];
	Context context;
	/** Length of grid (both rows and columns). */
	protected int gridLength;

	/** Width and height of this view (should be the same). */
	protected int viewSize;

	/** Width and height of the individual cells. */
	protected int cellSize;
	
	/**
	 * One fallback logo per cell of a 3x3 grid; grids with more than 9 cells use them again in
	 * turn.
	 */
	int logoResIds[] = { R.drawable.logo_1, R.drawable.logo_2,
			R.drawable.logo_3, R.drawable.logo_4, R.drawable.logo_5,
			R.drawable.logo_6, R.drawable.logo_7, R.drawable.logo_8,
			R.drawable.logo_9 };

	/** Array of cells in the grid. */
	protected PatternCell cells[][];

	/** Distance beyond which a touch will not trigger a cell selection. */
	protected int hitRadius;

	/** Last touch position (so we know what to connect up to). */
	protected Point touchPoint;

	/** The cell on which the last touch was on. */
	protected Point touchCell;

	/** Set of cells that have been hit so far (corresponds to pattern). */
	protected Set<Point> hitCells;

	/** Pattern created by the user or set by the programmer. */
	protected List<Point> pattern;

	/** Pattern created by the programmer (used for practice). */
	protected List<Point> defaultPattern;

	/** The color and position of each cell depend on the highlight mode. */
	protected HighlightMode highlightMode;

	/** Is practise mode enabled? */
	protected boolean practiceMode;

	/** Tactile feedback enabled? */
	protected boolean tactileFeedbackEnabled;

	/**
	 * The user is currently drawing a pattern (which practically means that he
	 * is touching the screen).
	 */
	protected boolean drawingInProgress;

	/**
	 * The pattern has been entered. This will happen is practice mode or during
	 * actual input of patterns.
	 */
	protected boolean patternComplete;

	/** The paint object to draw lines. */
	protected Paint paint;

	/** The mode for indicating a wrong pattern. */
	protected HighlightMode errorMode;

	/** The mode for indicating a correct pattern. */
	protected HighlightMode correctMode;

	/** Listener to call when a complete pattern is detected. */
	private PatternListener listener;

	/** Handle to main UI thread. */
	protected Handler handler;

	/** Handle to the device's vibrator. */
	protected Vibrator vibrator;

	Bitmap borderBitmap;

	Bitmap heartBitmap;

	/**
	 * Maps a cell's position in a pattern to a state value passed to PatternCell.setState.
	 */
	public interface HighlightMode {
		int computeCellState(PatternCell cell, int offset, int length, int x,
				int y, int gridLength);
	}

	/**
	 * Every cell in the pattern gets state 1, the same state appendCell sets while drawing.
	 */
	public static class DefaultHighlightMode implements HighlightMode {
		public int computeCellState(PatternCell cell, int offset, int length,
				int x, int y, int gridLength) {
			return 1;
		}
	}

	/** Sets the highlight mode using the current practice mode. */
	public void setHighlightMode(HighlightMode mode) {
		setHighlightMode(mode, practiceMode);
	}

	/**
	 * Sets the highlight mode; the default pattern is highlighted again
	 * unless practiceMode is set.
	 */
	public void setHighlightMode(HighlightMode highlightMode,
			boolean practiceMode) {
		// The mode is stored regardless; with practiceMode set, the default pattern is not
		// re-highlighted.
		this.highlightMode = highlightMode;
		if (!practiceMode)
			applyHighlightMode(defaultPattern, this.highlightMode);
	}

	/**
	 * State 4 marks every cell of an entered pattern that differs from the default.
	 */
	public static class ErrorHighlightMode implements HighlightMode {
		public int computeCellState(PatternCell cell, int offset, int length,
				int x, int y, int gridLength) {
			return 4;
		}
	}

	/**
	 * State 3 marks every cell of an entered pattern that equals the default.
	 */
	public static class CorrectHighlightMode implements HighlightMode {
		public int computeCellState(PatternCell cell, int offset, int length,
				int x, int y, int gridLength) {
			return 3;
		}
	}

	/**
	 * Callbacks for pattern input events.
	 */
	public interface PatternListener {
		/** Pattern has been entered. */
		void onPatternDetected(List<Point> pattern);

		/** Pattern has been cleared (because of user or API). */
		void onPatternCleared();

		/**
		 * First touch on screen.
		 */
		void onPatternStart();
	}

	/**
	 * pattern and hitCells start empty; setPracticeMode(true) starts fresh ones.
	 */
	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewSize = 100;
		gridLength = 3;
		defaultPattern = Collections.emptyList();
		highlightMode = new DefaultHighlightMode();
		touchPoint = new Point(-1, -1);
		touchCell = new Point(-1, -1);
		drawingInProgress = false;
		patternComplete = false;
		errorMode = new ErrorHighlightMode();
		correctMode = new CorrectHighlightMode();
		handler = new Handler();
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.pattern));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// get saved button images
		String prefsName = MainActivity.prefsName;
		int prefsMode = MainActivity.prefsMode;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				prefsMode);
		// Button images are stored as one colon-separated string of file paths, in row-major cell
		// order.
		savedButtons = prefs.getString("list_image_btns", "");
		Log.d("hanv01", "list_image_bts: " + savedButtons);
		if (savedButtons.equals("")) {
			// Nine separators for a 3x3 grid, but split() drops trailing empty strings, so the
			// array is empty; the catch in initGrid turns that into fallback logos.
			savedButtons = ":::::::::";
		}
		buttonPaths = savedButtons.split(":");
		pattern = new ArrayList<Point>();
		hitCells = new HashSet<Point>();
		// The grid is built at the default size at once, so a default pattern may be set before
		// layout; the first size change builds it again at the real size.
		initGrid();
	}

	/** Adds a cell to the pattern and updates the direction if needed. */
	private void appendCell(List<Point> pattern, Point cell) {
		// Sets the new cell to state 1 and points the previous cell toward it.
		PatternCell newCell = cells[cell.x][cell.y];
		newCell.setState(1);

		if (pattern.size() > 0) {
			Point lastPos = pattern.get(pattern.size() - 1);
			PatternCell lastCell = cells[lastPos.x][lastPos.y];
			Point prev = lastCell.getCenter();
			Point next = newCell.getCenter();
			// atan2 of (prev - next) gives the angle from the new cell back to the previous one,
			// in radians.
			lastCell.setDirection((float) Math.atan2(prev.y - next.y, prev.x
					- next.x));
		}

		pattern.add(cell);
	}

	/**
	 * Initializes the grid based on the current values of gridLength and
	 * viewSize.
	 */
	private void initGrid() {
		// Rebuilds every cell, so states set before this call are lost; the default pattern is
		// re-highlighted at the end.
		cells = new PatternCell[gridLength][gridLength];
		// Integer division. Example: viewSize 300, gridLength 3 gives cellSize 100, inactiveRadius
		// 75, bitmapsize 150, hitRadius 37.
		cellSize = viewSize / gridLength;

		float inactiveRadius = 0.75f * cellSize;

		paint.setStrokeWidth(0.2f * inactiveRadius);
		File heartFile = new File(context.getFilesDir() + "/img_pattern/",
				"heart.png");

		File heartBorderFile = new File(
				context.getFilesDir() + "/img_pattern/", "heart_border.png");

		// Truncates the radius before doubling. Example: 75.6 gives 150, not 151.
		int bitmapsize = (int) inactiveRadius * 2;
		if (heartFile.exists()) {
			heartBitmap = BitmapFactory.decodeFile(heartFile
					.getAbsolutePath());
		} else {
			heartBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.round_select);
		}

		if (heartBorderFile.exists()) {
			borderBitmap = BitmapFactory.decodeFile(heartBorderFile
					.getAbsolutePath());
		} else {
			borderBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.round_selec_border);
		}

		heartBitmap = Bitmap.createScaledBitmap(heartBitmap, bitmapsize,
				bitmapsize, true);
		borderBitmap = Bitmap.createScaledBitmap(borderBitmap, bitmapsize,
				bitmapsize, true);

		// A touch must be within half the cell radius of the center to select the cell.
		hitRadius = (int) (inactiveRadius / 2);

		// Cell centers sit half a cell in from the top-left corner of each grid slot.
		int ox = cellSize / 2;
		int oy = cellSize / 2;

		long time = System.currentTimeMillis();
		// Initialize cells

		for (int y = 0; y < gridLength; y++)
			for (int x = 0; x < gridLength; x++) {
				long now = System.currentTimeMillis();

				// Reports once per cell once total build time reaches one second since the loop
				// began.
				if (now - time >= 1000) {
					GridLoadMonitor.onSlowLoad(getContext());
				}
				cells[x][y] = new PatternCell(context, inactiveRadius, new Point(
						ox + x * cellSize, oy + y * cellSize), true,
						heartBitmap, borderBitmap);
				// Row-major index. Example: x=2, y=1 in a 3x3 grid gives index 5.
				int picIndex = gridLength * y + x;
				String buttonPath = "";
				try {
					// Index past the stored paths falls through with an empty path, and the
					// bundled logo is used.
					buttonPath = buttonPaths[picIndex];
				} catch (Exception e) {
				}

				File buttonFile = new File(buttonPath);
				if (buttonFile.exists() == true) {
					cells[x][y].setImagePath(buttonFile.getPath());
				} else {
					Bitmap logo = BitmapFactory.decodeResource(
							context.getResources(), logoResIds[picIndex % logoResIds.length]);
					logo = Bitmap.createScaledBitmap(logo, bitmapsize,
							bitmapsize, true);
					cells[x][y].setImage(logo);
				}

			}

		if (!practiceMode)
			applyHighlightMode(defaultPattern, highlightMode);
	}

	private void clearCellStates(List<Point> pattern) {
		for (Point p : pattern)
			cells[p.x][p.y].setState(0);
	}

	private void applyHighlightMode(List<Point> pattern,
			HighlightMode mode) {
		// offset i is the position in the pattern; each cell except the last is pointed at its
		// successor.
		for (int i = 0; i < pattern.size(); i++) {
			Point p = pattern.get(i);
			PatternCell c = cells[p.x][p.y];
			int state = mode.computeCellState(c, i, pattern.size(),
					p.x, p.y, gridLength);
			c.setState(state);

			// Appropriately rotate the drawable if necessary.
			if (i < pattern.size() - 1) {
				Point np = pattern.get(i + 1);
				Point from = cells[p.x][p.y].getCenter();
				Point to = cells[np.x][np.y].getCenter();

				cells[p.x][p.y]
						.setDirection((float) Math.atan2(from.y - to.y,
								from.x - to.x));
			}
		}
	}

	/** Called when the user has entered a pattern. */
	private void finishPattern() {
		patternComplete = true;

		// Compare pattern with default and color using modes.
		HighlightMode mode = errorMode;
		// List equality compares order too, so the same cells in a different order count as an
		// error.
		if (pattern.equals(defaultPattern))
			mode = correctMode;
		applyHighlightMode(pattern, mode);

		// Invoke listener if one has been set.
		if (listener != null)
			listener.onPatternDetected(pattern);
	}

	public boolean isPatternComplete() {
		return patternComplete;
	}

	/** Returns the grid size. */
	public int getGridLength() {
		return gridLength;
	}

	/** Returns the current default hightlighting mode. */
	public HighlightMode getHighlightMode() {
		return highlightMode;
	}

	/**
	 * Returns the pattern made by the user, whether or not it was a correct
	 * attempt.
	 */
	public List<Point> getPattern() {
		return pattern;
	}

	/** Tells you if we are in practice mode. */
	public boolean getPracticeMode() {
		return practiceMode;
	}

	/** Returns true if tactile feedback is enabled when user draws. */
	public boolean getTactileFeedbackEnabled() {
		return tactileFeedbackEnabled;
	}

	/**
	 * Yields cell center points for a sequence of cell coordinates; removal is unsupported.
	 */
	class PatternIterator implements Iterator {
		private Iterator<Point> cellIterator;

		public PatternIterator(Iterator<Point> cellIterator) {
			this.cellIterator = cellIterator;
		}

		public boolean hasNext() {
			return cellIterator.hasNext();
		}

		public Point nextCell() {
			Point p = cellIterator.next();
			return cells[p.x][p.y].getCenter();
		}

		public Object next() {
			return nextCell();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outside practice mode the stored default pattern is drawn; in practice mode, the user's
		// pattern is drawn.
		List<Point> p = defaultPattern;
		if (practiceMode)
			p = pattern;

		// Draw pattern lines

		Iterator<Point> it = new PatternIterator(p.iterator());
		if (it.hasNext()) {
			Point prev = it.next();
			while (it.hasNext()) {
				Point curr = it.next();
				canvas.drawLine(prev.x, prev.y, curr.x,
						curr.y, paint);
				prev = curr;
			}
			// Rubber-band line from the last hit cell to the current finger position while
			// touching.
			if (drawingInProgress)
				canvas.drawLine(prev.x, prev.y,
						touchPoint.x, touchPoint.y, paint);
		}

		// Draw cells
		for (int y = 0; y < gridLength; y++)
			for (int x = 0; x < gridLength; x++)
				cells[x][y].draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int size;

		// With no constraint on either side it falls back to 100x100; setMeasuredDimension is
		// called again below with the same size.
		if (widthMode == MeasureSpec.UNSPECIFIED
				&& heightMode == MeasureSpec.UNSPECIFIED) {
			size = 100;
			setMeasuredDimension(size, size);
		} else if (widthMode == MeasureSpec.UNSPECIFIED)
			size = height;
		else if (heightMode == MeasureSpec.UNSPECIFIED)
			size = width;
		else
			size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The grid uses the smaller side, so a non-square view leaves unused space.
		viewSize = Math.min(w, h);
		initGrid();
		if (!practiceMode)
			applyHighlightMode(defaultPattern, highlightMode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Input is accepted only in practice mode; otherwise the touch is handled as a plain view
		// touch.
		if (!practiceMode)
			return super.onTouchEvent(me);

		switch (me.getAction()) {

		// Mouse down
		case MotionEvent.ACTION_DOWN:
			// A new touch after a finished attempt starts over with an empty pattern.
			if (patternComplete)
				clearPattern();
			if (listener != null)
				listener.onPatternStart();
			drawingInProgress = true;

			// Mouse move
		case MotionEvent.ACTION_MOVE:
			float x = me.getX();
			float y = me.getY();

			touchPoint.x = (int) x;
			touchPoint.y = (int) y;

			// Integer division maps the touch to a grid slot; a negative coordinate between
			// -cellSize and 0 still rounds to 0.
			touchCell.x = (int) x / cellSize;
			touchCell.y = (int) y / cellSize;

			if (touchCell.x < 0 || touchCell.x >= gridLength
					|| touchCell.y < 0 || touchCell.y >= gridLength)
				break;

			// Hit detection
			Point cellCenter = cells[touchCell.x][touchCell.y].getCenter();

			if ((int) Math.sqrt(Math.pow(x - cellCenter.x, 2)
					+ Math.pow(y - cellCenter.y, 2)) < hitRadius) {
				// Each cell can be used once per pattern; Point must implement equals and hashCode
				// for this check.
				if (!hitCells.contains(touchCell)) {
					if (tactileFeedbackEnabled)
						vibrator.vibrate(35);

					// A copy is stored, because touchCell is mutated on every move.
					Point p = new Point(touchCell);
					appendCell(pattern, p);
					hitCells.add(p);
				}
			}
			break;

		// Mouse up
		case MotionEvent.ACTION_UP:
			// Finishing on lift-off also fires when no cell was hit, giving an empty pattern.
			drawingInProgress = false;
			finishPattern();
			break;

		// A cancelled touch drops the unfinished pattern, so the next touch starts over.
		case MotionEvent.ACTION_CANCEL:
			drawingInProgress = false;
			clearPattern();
			break;

		default:
			return super.onTouchEvent(me);
		}

		invalidate();
		return true;
	}

	/** Clears the current pattern. */
	public void clearPattern() {
		// States are reset before the list is emptied, because clearCellStates needs the old
		// coordinates.
		clearCellStates(pattern);
		pattern.clear();
		hitCells.clear();

		patternComplete = false;
		if (listener != null)
			listener.onPatternCleared();
	}

	/**
	 * Sets the grid size (number of cells in one dimension) and clears the
	 * default pattern.
	 */
	public void setGridLength(int gridLength) {
		this.gridLength = gridLength;
		// Old coordinates may not fit a new grid size, so the default pattern is dropped.
		defaultPattern = Collections.emptyList();
		initGrid();
	}

	/** Sets the pattern listener. */
	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	/** Sets the default pattern and highlights it. */
	public void setPattern(List<Point> pattern) {
		// Old highlights are cleared against the previous pattern before it is replaced.
		clearCellStates(defaultPattern);
		applyHighlightMode(pattern, highlightMode);
		defaultPattern = pattern;
	}

	/** Sets whether or not we are in practice mode. */
	public void setPracticeMode(boolean practiceMode) {
		// Entering practice mode starts fresh lists; leaving it restores the default pattern's
		// highlights.
		patternComplete = false;
		this.practiceMode = practiceMode;
		if (practiceMode) {
			pattern = new ArrayList<Point>();
			hitCells = new HashSet<Point>();
			clearCellStates(defaultPattern);
		} else {
			clearCellStates(pattern);
			applyHighlightMode(defaultPattern, highlightMode);
		}
	}

	/** Set if you have tactile feedback when you draw. */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

}
