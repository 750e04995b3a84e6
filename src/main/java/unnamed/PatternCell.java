package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.melsara.widget.Point;

/**
 * One cell of LockPatternView: its button image in a circle of half the given radius around its
 * centre (the view's hit circle, so the cell stays inside its slot), and over it the selected
 * mark (state 1) or the border mark (every other state). The border mark shows green for a
 * correct pattern (state 3) and red for a wrong one (state 4).
 */
public class PatternCell {
	static final int CORRECT_COLOR = Color.GREEN;
	static final int WRONG_COLOR = Color.RED;

	private final float radius;
	private final Point center;
	private final boolean visible;
	private final Bitmap selectedBitmap;
	private final Bitmap borderBitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap image;
	private int state;
	private float direction;

	public PatternCell(Context context, float radius, Point center, boolean visible,
			Bitmap selectedBitmap, Bitmap borderBitmap) {
		this.radius = radius / 2;
		this.center = center;
		this.visible = visible;
		this.selectedBitmap = selectedBitmap;
		this.borderBitmap = borderBitmap;
	}

	public Point getCenter() {
		return center;
	}

	public void setState(int state) {
		this.state = state;
		if (state == 3)
			markPaint.setColorFilter(new PorterDuffColorFilter(CORRECT_COLOR, PorterDuff.Mode.SRC_IN));
		else if (state == 4)
			markPaint.setColorFilter(new PorterDuffColorFilter(WRONG_COLOR, PorterDuff.Mode.SRC_IN));
		else
			markPaint.setColorFilter(null);
	}

	/** Angle in radians, as LockPatternView computes it: from the next cell back to this one. */
	public void setDirection(float direction) {
		this.direction = direction;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/** Uses the image file at path, scaled to the cell's circle. */
	public void setImagePath(String path) {
		Bitmap decoded = BitmapFactory.decodeFile(path);
		if (decoded != null) {
			int size = (int) radius * 2;
			image = Bitmap.createScaledBitmap(decoded, size, size, true);
		}
	}

	public void draw(Canvas canvas) {
		if (!visible)
			return;
		RectF bounds = new RectF(center.x - radius, center.y - radius, center.x + radius,
				center.y + radius);
		if (image != null) {
			Path circle = new Path();
			circle.addCircle(center.x, center.y, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(circle);
			canvas.drawBitmap(image, null, bounds, paint);
			canvas.restore();
		}
		if (state == 1) {
			// Turned half round, so that the mark points towards the next cell.
			canvas.save();
			canvas.rotate((float) Math.toDegrees(direction) + 180, center.x, center.y);
			canvas.drawBitmap(selectedBitmap, null, bounds, markPaint);
			canvas.restore();
		} else {
			canvas.drawBitmap(borderBitmap, null, bounds, markPaint);
		}
	}
}
