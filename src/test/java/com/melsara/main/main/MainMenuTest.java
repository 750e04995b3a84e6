/*
 * Resolves the app's launcher activity from the manifest rather than naming it, then starts it and
 * checks that the four main menu entries are shown.
 */
package com.melsara.main.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import com.melsara.pattern.photo.R;
import com.melsara.wallpaper.UIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherOpensMainMenu() throws Exception {
		UIA app = (UIA) RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// Exactly one activity must answer the launcher intent for this package.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		// The activity is built with the same launch intent the home screen would send.
		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
		for (int entry : new int[] { R.id.enable_lock, R.id.change_password, R.id.change_wallpaper,
				R.id.change_button_image })
			assertTrue(menu.findViewById(entry).isShown());
	}
}
