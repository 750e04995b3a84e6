/*
 * Robolectric tests of the main menu's navigation: the screen each item opens and whether the menu
 * closes, the info item's link, back, and the pick-then-crop flow that stores a background path in
 * "MY_PREFS". The picked helper feeds a picker result into the menu under request code 1. The menu
 * answers by starting a UCrop crop under request code 10. The tests run that crop in the real
 * UCropActivity and hand its result back to the menu.
 */
package com.melsara.main.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Display;

import com.melsara.TestSupport;
import com.melsara.pattern.ChangeButtonImageActivity;
import com.melsara.pattern.LockOldPasswordActivity;
import com.melsara.pattern.LockScreenEditActivity;
import com.melsara.pattern.photo.R;
import com.melsara.wallpaper.Wallpaper;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * "MY_PREFS" holds imagebackground, an asset name, and deviceimagebackground, a file path
	 * written by the crop flow.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", 0);

	private MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the item on a new menu and checks the screen it opens and whether the menu closes. */
	private void opens(int item, Class<?> screen, boolean closes) {
		// A fresh menu per call keeps an earlier click from leaving this menu already finishing.
		MainActivity menu = menu();
		menu.findViewById(item).performClick();
		assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(closes, menu.isFinishing());
	}

	/** The picker's result, as the system hands it to the menu (onActivityResult is protected). */
	private void picked(Activity menu, int resultCode, Uri image) throws Exception {
		// The method is looked up on Activity because it is protected there; invoke still
		// dispatches to MainActivity's override.
		java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		// Request code 1 is the code the menu handles as the image picker's result.
		m.invoke(menu, 1, resultCode, new Intent().setData(image));
	}

	@Test
	public void itemsOpenTheirScreens() {
		// With no stored pattern, change password goes straight to the editor; once a pattern
		// exists it first asks for the old one.
		opens(R.id.change_password, LockScreenEditActivity.class, true);
		TestSupport.storePattern(app, 0, 1, 2);
		opens(R.id.change_password, LockOldPasswordActivity.class, true);
		// Only the wallpaper screen leaves the menu open; the others finish it.
		opens(R.id.change_wallpaper, Wallpaper.class, false);
		opens(R.id.change_button_image, ChangeButtonImageActivity.class, true);
	}

	@Test
	public void infoOpensPrivacyLinkAndNoBrowserIsNoCrash() {
		MainActivity menu = menu();
		shadowOf(menu).clickMenuItem(R.id.itemInfo);
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://policy.example/privacy", view.getDataString());
		// With checkActivities on, starting an activity that nothing resolves fails, as on a
		// device with no browser, so the second click must start nothing without crashing.
		shadowOf(app).checkActivities(true);
		shadowOf(menu).clickMenuItem(R.id.itemInfo);
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void backFinishes() {
		MainActivity menu = menu();
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void pickedImageIsCroppedToScreenAndStored() throws Exception {
		// A preset asset name lets the test see that a stored crop replaces it.
		prefs.edit().putString("imagebackground", "a1.jpg").commit();
		File source = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(source);
		// The 400x300 source has a ratio unlike the display's, so the crop must reshape it.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MainActivity menu = menu();
		picked(menu, Activity.RESULT_OK, Uri.fromFile(source));
		IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(10, crop.requestCode);

		UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent result = shadowOf(cropper).getResultIntent();
		String path = UCrop.getOutput(result).getPath();
		Bitmap written = BitmapFactory.decodeFile(path);
		Display display = menu.getWindowManager().getDefaultDisplay();
		// The written image's width/height ratio matches the display's within 0.01, so the menu
		// asks UCrop for the screen's aspect.
		assertEquals((float) display.getWidth() / display.getHeight(), (float) written.getWidth() / written.getHeight(), 0.01);

		shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, result);
		// The crop's output path is stored and the asset name is blanked, so the device image is
		// the one used.
		assertEquals(path, prefs.getString("deviceimagebackground", null));
		assertEquals("", prefs.getString("imagebackground", null));
	}

	@Test
	public void cancelledPickOrFailedCropStoresNothing() throws Exception {
		// The file is never created, so cropping it must fail.
		Uri gone = Uri.fromFile(new File(app.getCacheDir(), "deleted.png"));
		MainActivity menu = menu();
		// A cancelled pick starts no crop at all.
		picked(menu, Activity.RESULT_CANCELED, gone);
		assertNull(shadowOf(menu).getNextStartedActivity());

		picked(menu, Activity.RESULT_OK, gone);
		IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
		UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
		// UCrop reports RESULT_ERROR for the unreadable source, and the menu must store no path in
		// reply.
		assertEquals(UCrop.RESULT_ERROR, shadowOf(cropper).getResultCode());
		shadowOf(menu).receiveResult(crop.intent, UCrop.RESULT_ERROR, shadowOf(cropper).getResultIntent());
		assertFalse(prefs.contains("deviceimagebackground"));
	}
}
