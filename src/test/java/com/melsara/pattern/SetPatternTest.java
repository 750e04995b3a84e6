/*
 * Robolectric test of the whole set-pattern path. It draws on the edit screen, saves, and redraws
 * the same cells on the confirm screen built from the started intent. It then checks that the
 * pattern was persisted, the lock service flag turned on and the main screen opened.
 */
package com.melsara.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melsara.TestSupport;
import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;
import com.melsara.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ObjectStore;
import unnamed.PatternData;
import unnamed.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class SetPatternTest {

	@Test
	public void drawSaveConfirmStoresPatternAndEnablesLock() {
		Application app = RuntimeEnvironment.getApplication();
		LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
		TestSupport.draw((LockPatternView) edit.findViewById(R.id.patternedit), 0, 1, 2, 5);
		edit.findViewById(R.id.btn_save).performClick();
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(LockScreenConfirmActivity.class.getName(), next.getComponent().getClassName());

		LockScreenConfirmActivity confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class, next).setup().get();
		TestSupport.draw((LockPatternView) confirm.findViewById(R.id.patternconfirm), 0, 1, 2, 5);

		// The pattern is read back through the same store and key the app writes to; if the
		// confirm step saved nothing, stored is null and the next line throws.
		PatternData stored = ObjectStore.open(app, PrefKeys.PATTERN_STORE, 0).get(PrefKeys.PATTERN_KEY, PatternData.class);
		assertEquals(TestSupport.points(0, 1, 2, 5), stored.getPoints());
		assertTrue(app.getSharedPreferences(MainActivity.servicePrefsName, 0).getBoolean("service_enabled", false));
		assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}
}
