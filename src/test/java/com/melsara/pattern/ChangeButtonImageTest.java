/*
 * Robolectric tests for ChangeButtonImageActivity, which previews the lock screen and edits
 * per-digit button images, clock, date and custom-text styles, and the pattern cell shape, all
 * kept in "MY_PREFS". Static helpers start the activity, write solid green PNGs, read shown
 * bitmaps, and run the pick-then-crop flow for one digit. They also read a slot of the
 * colon-separated "list_image_btns" string and render a 300x300 LockPatternView. The shadow canvas
 * records draw calls as text, so tests search it for file paths and positions. The dialog helpers
 * find views by type in the latest AlertDialog.
 */
package com.melsara.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsara.pattern.photo.R;
import com.melsara.widget.LockPatternView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class ChangeButtonImageTest {
	/**
	 * A date format of "yyyy" should render as exactly this year.
	 */
	static final String YEAR = "" + Calendar.getInstance().get(Calendar.YEAR);

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS", 0);
	}

	static ChangeButtonImageActivity start() {
		return Robolectric.buildActivity(ChangeButtonImageActivity.class).setup().get();
	}

	static File png(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid fill lets the crop test check a centre pixel for green.
		b.eraseColor(Color.GREEN);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Picks and crops an image for a digit button. */
	static void choose(ChangeButtonImageActivity a, int id, int digit, File image) {
		// The picker's request code is the digit itself and the crop's is the digit plus 10, e.g.
		// 9 and 19 for the nine button.
		ShadowActivity s = shadowOf(a);
		a.findViewById(id).performClick();
		ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
		assertEquals(digit, pick.requestCode);
		s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		assertEquals(digit + 10, crop.requestCode);
		ShadowActivity c = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
		// The cropper's own result code and intent are passed back, so a failed crop reaches the
		// activity as it would for real.
		s.receiveResult(crop.intent, c.getResultCode(), c.getResultIntent());
	}

	static String slot(int i) {
		// Slots run digit 1 to 9 at indexes 0 to 8, with digit 0 at index 9, as the tests below
		// read them.
		return prefs().getString("list_image_btns", "").split(":")[i];
	}

	static LockPatternView lock(Activity a) {
		LockPatternView v = new LockPatternView(a, null);
		// OR-ing 300 with EXACTLY builds an exact 300-pixel measure spec, the same as
		// MeasureSpec.makeMeasureSpec(300, EXACTLY).
		v.measure(300 | View.MeasureSpec.EXACTLY, 300 | View.MeasureSpec.EXACTLY);
		v.layout(0, 0, 300, 300);
		return v;
	}

	static String render(View v) {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The description lists the recorded draw calls, not pixels.
		return shadowOf(b).getDescription();
	}

	/**
	 * A depth-first walk adds matches in tree order, so an index passed to inDialog counts views
	 * from the top of the dialog layout.
	 */
	static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v))
			out.add(c.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			find(((ViewGroup) v).getChildAt(i), c, out);
		return out;
	}

	static <T extends View> T inDialog(Class<T> c, int i) {
		return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), c, new ArrayList<T>()).get(i);
	}

	@Test
	public void screenShowsBackgroundTextsAndButtonImages() throws Exception {
		File one = png("1.png", 20, 20);
		// Both an asset name and a device file are set, and the a2 asset is shown, so the asset
		// takes precedence; slot 1's missing file and the "None" entries fall back to built-in
		// drawables.
		prefs().edit().putString("imagebackground", "a2.jpg").putString("deviceimagebackground", one.getPath())
				.putString("KEY_DATE_FORMAT_TEXT", "yyyy").putInt("KEY_DATE_TEXT_SIZE", 30)
				.putInt("KEY_CLOCK_TEXT_COLOR", Color.RED).putString("KEY_CUSTOM_TEXT_CONTENT", "Hi")
				.putBoolean("KEY_CUSTOM_TEXT_VISIBLE", false)
				.putString("list_image_btns", one + ":/gone.png:None:None:None:None:None:None:None:" + png("0.png", 9, 9))
				.commit();
		ChangeButtonImageActivity a = start();
		// The asset is loaded at 320x470, the size the screen uses, so sameAs can compare pixel
		// for pixel.
		assertTrue(shown(a, R.id.img_unlock).sameAs(BitmapLoader.loadFromAsset(a, "wallpaper/a2.jpg", 320, 470)));
		TextView date = a.findViewById(R.id.datetime);
		assertEquals(YEAR, date.getText().toString());
		assertEquals(30, date.getTextSize(), 0);
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.digitalClock)).getCurrentTextColor());
		TextView custom = a.findViewById(R.id.custom_text);
		assertEquals("Hi", custom.getText().toString());
		assertEquals(View.GONE, custom.getVisibility());
		// The 20-pixel image in slot 0 shows on the one button and the 9-pixel image in slot 9 on
		// zero; two's missing file gives logo_2.
		assertEquals(20, shown(a, R.id.one_image).getWidth());
		assertEquals(9, shown(a, R.id.zero_image).getWidth());
		assertEquals(R.drawable.logo_2, shadowOf(((ImageView) a.findViewById(R.id.two_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backgroundFallsBackToDeviceFileThenA1() throws Exception {
		ChangeButtonImageActivity a = start();
		Bitmap a1 = BitmapLoader.loadFromAsset(a, "wallpaper/a1.jpg", 320, 470);
		// With no background preferences, the a1 asset is shown.
		assertTrue(shown(a, R.id.img_unlock).sameAs(a1));
		File device = png("d.png", 20, 30);
		prefs().edit().putString("deviceimagebackground", device.getPath()).commit();
		// With only a device path set, that file is shown, as its 30-pixel height confirms.
		assertEquals(30, shown(start(), R.id.img_unlock).getHeight());
		device.delete();
		// Once the device file is deleted, the screen falls back to a1.
		assertTrue(shown(start(), R.id.img_unlock).sameAs(a1));
	}

	@Test
	public void digitButtonPicksAndCropsImageShownOnPatternLock() throws Exception {
		ChangeButtonImageActivity a = start();
		choose(a, R.id.nine_btn, 9, png("p.png", 300, 200));
		String path = slot(8);
		Bitmap cropped = BitmapFactory.decodeFile(path);
		// The 300x200 source is cropped to a 100x100 square whose centre stays green.
		assertEquals(100, cropped.getWidth());
		assertEquals(100, cropped.getHeight());
		assertEquals(Color.GREEN, cropped.getPixel(50, 50));
		assertEquals(100, shown(a, R.id.nine_image).getWidth());
		// Cell 9 sits in its slot (200..300): half the view's radius of 75 around its centre (250,250).
		assertTrue(render(lock(a)).contains(path + " scaled to 74 x 74 with filter true at (212.5,212.5) with height=75.0 and width=75.0"));
	}

	@Test
	public void zeroButtonKeepsImageWhenPickOrCropIsCancelled() throws Exception {
		ChangeButtonImageActivity a = start();
		ShadowActivity s = shadowOf(a);
		a.findViewById(R.id.zero_btn).performClick();
		// A cancelled pick starts no crop.
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(s.getNextStartedActivityForResult());
		a.findViewById(R.id.zero_btn).performClick();
		File z = png("z.png", 50, 50);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(z)));
		// Cancelling at the crop step leaves slot 9 at its "None" default; a full pick and crop
		// then stores the 50-pixel image.
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("None", slot(9));
		choose(a, R.id.zero_btn, 0, z);
		assertEquals(50, BitmapFactory.decodeFile(slot(9)).getWidth());
	}

	@Test
	public void tappingClockDateOrTextStylesItAndStoresIt() {
		ChangeButtonImageActivity a = start();
		int[] ids = { R.id.digitalClock, R.id.datetime, R.id.custom_text };
		String[] keys = { "KEY_CLOCK_TEXT_", "KEY_DATE_TEXT_", "KEY_CUSTOM_TEXT_" };
		for (int i = 0; i < 3; i++) {
			TextView t = a.findViewById(ids[i]);
			t.performClick();
			// In each style dialog, the first SeekBar sets the size and the third Button picks
			// red; both apply to the view and are stored under the prefix plus SIZE or COLOR.
			inDialog(SeekBar.class, 0).setProgress(40 + i);
			inDialog(Button.class, 2).performClick();
			assertEquals(40 + i, t.getTextSize(), 0);
			assertEquals(Color.RED, t.getCurrentTextColor());
			assertEquals(40 + i, prefs().getInt(keys[i] + "SIZE", 0));
			assertEquals(Color.RED, prefs().getInt(keys[i] + "COLOR", 0));
		}
		// This is still the custom-text dialog from the last loop pass; its text and visibility
		// apply and are stored without any confirm button.
		inDialog(EditText.class, 0).setText("Hello");
		inDialog(CheckBox.class, 0).setChecked(false);
		TextView custom = a.findViewById(R.id.custom_text);
		assertEquals("Hello", custom.getText().toString());
		assertEquals(View.GONE, custom.getVisibility());
		assertEquals("Hello", prefs().getString("KEY_CUSTOM_TEXT_CONTENT", ""));
		assertFalse(prefs().getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true));
	}

	@Test
	public void dateFormatKeepsLastGoodPatternAndSizeHasMinimum() {
		ChangeButtonImageActivity a = start();
		TextView date = a.findViewById(R.id.datetime);
		date.performClick();
		inDialog(EditText.class, 0).setText("yyyy");
		// The unmatched quote makes the pattern invalid, so the last good "yyyy" stays both shown
		// and stored.
		inDialog(EditText.class, 0).setText("yyyy'");
		assertEquals(YEAR, date.getText().toString());
		assertEquals("yyyy", prefs().getString("KEY_DATE_FORMAT_TEXT", ""));
		// Progress 2 gives size 8, while progress 40 gave 40, so small values are raised to 8.
		inDialog(SeekBar.class, 0).setProgress(2);
		assertEquals(8, date.getTextSize(), 0);
		assertEquals(8, prefs().getInt("KEY_DATE_TEXT_SIZE", 0));
	}

	@Test
	public void makeDefaultRestoresDefaultsOnlyOnOk() {
		prefs().edit().putInt("KEY_CLOCK_TEXT_SIZE", 50).putBoolean("KEY_CUSTOM_TEXT_VISIBLE", false).commit();
		ChangeButtonImageActivity a = start();
		// Negative runs first, so the cancel case sees the untouched settings. OK then restores
		// clock size 35, a visible custom text and an empty first slot, and reopens the screen as
		// a new activity.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			a.findViewById(R.id.make_default).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			// Idling lets the dialog's click handler run before the preferences are read.
			shadowOf(Looper.getMainLooper()).idle();
			boolean ok = button == AlertDialog.BUTTON_POSITIVE;
			assertEquals(ok ? 35 : 50, prefs().getInt("KEY_CLOCK_TEXT_SIZE", 0));
			assertEquals(ok, prefs().getBoolean("KEY_CUSTOM_TEXT_VISIBLE", false));
			assertEquals(ok ? "" : "None", slot(0));
			assertEquals(ok, a.isFinishing());
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ok, next != null && next.getComponent().getClassName().endsWith(".ChangeButtonImageActivity"));
		}
	}

	@Test
	public void shapeButtonsWriteImagesThatPatternLockDraws() throws Exception {
		ChangeButtonImageActivity a = start();
		File sel = new File(a.getFilesDir(), "img_pattern/heart.png");
		File border = new File(a.getFilesDir(), "img_pattern/heart_border.png");
		// Each row holds the button, the stored shape type, the selected raw resource and the
		// border raw resource; every shape is copied byte for byte to the same two heart.png
		// paths.
		int[][] shapes = { { R.id.heart_btn, 3, R.drawable.shape_heart, R.drawable.shape_heart_border },
				{ R.id.hex_btn, 5, R.drawable.shape_hex, R.drawable.shape_hex_border },
				{ R.id.star_btn, 4, R.drawable.shape_star, R.drawable.shape_star_border } };
		for (int[] s : shapes) {
			a.findViewById(s[0]).performClick();
			assertEquals(s[1], prefs().getInt("KEY_SHAPE_TYPE", 0));
			for (int k = 2; k < 4; k++)
				assertArrayEquals(a.getResources().openRawResource(s[k]).readAllBytes(), Files.readAllBytes((k == 2 ? sel : border).toPath()));
		}
		LockPatternView v = lock(a);
		// Idle cells are drawn with the border image.
		assertTrue(render(v).contains(border.getPath()));
		v.setPracticeMode(true);
		// In practice mode a touch at (50,50) selects the first cell, which is then drawn with the
		// selected image.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertTrue(render(v).contains(sel.getPath()));
		a.findViewById(R.id.round_btn).performClick();
		assertEquals(1, prefs().getInt("KEY_SHAPE_TYPE", 0));
		// Choosing round stores type 1, deletes both files, and makes the view draw the built-in
		// round_selec_border drawable.
		assertFalse(sel.exists() || border.exists());
		assertTrue(render(lock(a)).contains("drawable/round_selec_border"));
	}
}
