/*
 * Robolectric tests of choosing a lock screen background. One path picks a device image, which is
 * cropped to the screen's shape and saved; the other chooses a bundled theme from the gallery and
 * its pager. Both paths write the same two keys of "MY_PREFS", and each clears the other's key.
 * Screens that open the gallery are checked to start it and host a GalleryFragment.
 */
package com.melsara.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melsara.background.ThemeActivity;
import com.melsara.background.ViewerActivity;
import com.melsara.pattern.photo.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import unnamed.BackgroundItem;
import unnamed.GalleryFragment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", 0);

	/**
	 * Calls the preference's click listener directly rather than through the list, then returns
	 * the screen so the test can read what it started.
	 */
	private Wallpaper click(String key) {
		Wallpaper screen = Robolectric.buildActivity(Wallpaper.class).setup().get();
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		return screen;
	}

	@Test
	public void deviceImageIsPickedCroppedToScreenAndStored() throws Exception {
		// Preset so the test can see that choosing a device image clears the theme name.
		prefs.edit().putString("imagebackground", "a1.jpg").commit();
		Wallpaper screen = click("devicebackground");
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// The started intent wraps the real request in EXTRA_INTENT, as a chooser does; the inner
		// one asks for any image.
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());

		File source = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(source);
		Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Feeding back a file URI makes the screen launch the crop with request code 1009; the
		// crop activity runs on that intent and its result is handed back to the screen.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1009, crop.requestCode);
		UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
		shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		Bitmap stored = BitmapFactory.decodeFile(prefs.getString("deviceimagebackground", ""));
		Display display = screen.getWindowManager().getDefaultDisplay();
		// Only the shape is checked: the 300 by 500 source must come back with the display's
		// width-to-height ratio, within 0.01.
		assertEquals((float) display.getWidth() / display.getHeight(), (float) stored.getWidth() / stored.getHeight(), 0.01);
		assertEquals("", prefs.getString("imagebackground", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void themeOpensTheGallery() {
		Wallpaper screen = click("background");
		assertEquals(ThemeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void chosenThemeIsShownPagedAndApplied() {
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		GridView grid = (GridView) ((ViewGroup) theme.getSupportFragmentManager()
				.findFragmentByTag("GalleryFragment").getView()).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("a1.jpg", ((BackgroundItem) grid.getAdapter().getItem(0)).getPath());
		// Clicking the first grid item opens the viewer on page 0; turning to page 1 and applying
		// stores that page's asset name and blanks the device image path.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(theme).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), open.getComponent().getClassName());

		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		viewer.findViewById(R.id.btn_viewer).performClick();
		assertEquals("a2.jpg", prefs.getString("imagebackground", null));
		assertEquals("", prefs.getString("deviceimagebackground", null));
		Intent back = shadowOf(viewer).getNextStartedActivity();
		// Fully qualified because MainActivity alone, in this package, names the wallpaper class
		// used by the last test.
		assertEquals(com.melsara.main.main.MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void mainAndGbOpenTheGallery() {
		// MainActivity here resolves to this package's class; each opener starts ISActivity as
		// soon as it is set up.
		for (Class<? extends Activity> opener : Arrays.asList(MainActivity.class, GB.class)) {
			Activity screen = Robolectric.buildActivity(opener).setup().get();
			Intent open = shadowOf(screen).getNextStartedActivity();
			assertEquals(ISActivity.class.getName(), open.getComponent().getClassName());
			ISActivity gallery = Robolectric.buildActivity(ISActivity.class, open).setup().get();
			assertTrue(gallery.getSupportFragmentManager().findFragmentByTag("GalleryFragment") instanceof GalleryFragment);
		}
	}
}
