/*
 * Robolectric tests of the pattern grid view. They cover the order and de-duplication of touched
 * cells handed to the listener, drawing a pattern set before layout, growing the grid, and which
 * bitmap each cell draws. Canvas subclasses record draw calls instead of rendering them.
 */
package com.melsara.widget;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melsara.TestSupport;
import com.melsara.pattern.LockScreenEditActivity;
import com.melsara.pattern.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

	@Test
	public void practiceModeHandsTouchedCellsInOrderToListener() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
		view.setPracticeMode(true);
		final List<List<Point>> got = new ArrayList<List<Point>>();
		view.setOnPatternListener(new LockPatternView.PatternListener() {
			public void onPatternDetected(List<Point> pattern) {
				got.add(new ArrayList<Point>(pattern));
			}
			public void onPatternCleared() {
			}
			public void onPatternStart() {
			}
		});
		TestSupport.draw(view, 6, 4, 2, 5);
		// Cell 3 is touched twice but reaches the listener once, at its first touch, so 3, 4, 3, 0
		// becomes 3, 4, 0.
		TestSupport.draw(view, 3, 4, 3, 0);
		assertEquals(TestSupport.points(6, 4, 2, 5), got.get(0));
		assertEquals(TestSupport.points(3, 4, 0), got.get(1));
	}

	@Test
	public void defaultPatternSetBeforeLayoutIsDrawnAndGridMayGrow() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
		view.setPracticeMode(false);
		view.setPattern(TestSupport.points(0, 4, 8));
		// At 300 by 300 each of the 3 columns is 100 wide, so centres lie at x 50, 150 and 250;
		// the path 0, 4, 8 gives two lines ending at 150 and 250.
		view.measure(300 | android.view.View.MeasureSpec.EXACTLY, 300 | android.view.View.MeasureSpec.EXACTLY);
		view.layout(0, 0, 300, 300);
		final List<Float> lines = new ArrayList<Float>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines.add(stopX);
			}
		};
		view.draw(canvas);
		assertEquals(java.util.Arrays.asList(150f, 250f), lines);
		// Growing to a side of 4 cells after a draw must not break drawing, and the new length
		// must be reported.
		view.setGridLength(4);
		view.draw(canvas);
		assertEquals(4, view.getGridLength());
	}

	@Test
	public void cellDrawsButtonImageFileElseBundledLogo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.rgb(1, 2, 250));
		File file = new File(app.getFilesDir(), "btn.png");
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The setting is a colon-separated list of image paths, one per cell in order. The first
		// names no file, so cell 0 keeps its logo; the second gives cell 1 the written image;
		// cells with no entry use their own logos.
		app.getSharedPreferences("MY_PREFS", 0).edit().putString("list_image_btns", file.getPath() + ".missing:" + file.getPath()).commit();
		LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
		LockPatternView view = (LockPatternView) edit.findViewById(R.id.patternedit);
		view.measure(480 | android.view.View.MeasureSpec.EXACTLY, 480 | android.view.View.MeasureSpec.EXACTLY);
		view.layout(0, 0, 480, 480);
		// The first bitmap drawn at a cell's centre is its image; read the image's centre colour.
		// Every bitmap of a cell lies inside its 160-pixel slot.
		final int[] colors = new int[9];
		view.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				// At 480 pixels each cell's slot is 160 wide; a bitmap centred at (240, 80) maps
				// to x 1, y 0, cell 1.
				int x = (int) dst.centerX() / 160, y = (int) dst.centerY() / 160, cell = x + 3 * y;
				assertTrue(new RectF(x * 160, y * 160, x * 160 + 160, y * 160 + 160).contains(dst));
				if (colors[cell] == 0)
					colors[cell] = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			}
		});
		assertEquals(logo(R.drawable.logo_1), colors[0]);
		assertEquals(Color.rgb(1, 2, 250), colors[1]);
		assertEquals(logo(R.drawable.logo_4), colors[3]);
		assertEquals(logo(R.drawable.logo_9), colors[8]);
	}

	/**
	 * Centre pixel of a bundled drawable, to compare with what a cell drew.
	 */
	private static int logo(int id) {
		Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
		return logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
	}
}
