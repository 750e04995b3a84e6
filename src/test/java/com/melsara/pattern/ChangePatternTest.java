/*
 * Runs the full change-password path: with pattern 0,1,2,5 stored, the menu's change-password item
 * opens LockOldPasswordActivity. There, wrong patterns show pass_not_match and start nothing, and
 * only the stored pattern opens the pattern editor.
 */
package com.melsara.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melsara.TestSupport;
import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;
import com.melsara.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangePatternTest {

	@Test
	public void changePasswordAsksOldPatternThenOpensEditScreen() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.storePattern(app, 0, 1, 2, 5);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.change_password).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(LockOldPasswordActivity.class.getName(), next.getComponent().getClassName());

		LockOldPasswordActivity old = Robolectric.buildActivity(LockOldPasswordActivity.class, next).setup().get();
		LockPatternView view = (LockPatternView) old.findViewById(R.id.patternss);
		TextView result = (TextView) old.findViewById(R.id.resultss);
		// The same dots in reverse order and a three-dot prefix both fail, so a match needs the
		// exact sequence in order and at full length.
		for (int[] other : new int[][] { { 2, 1, 0, 5 }, { 0, 1, 2 } }) {
			TestSupport.draw(view, other);
			assertEquals(app.getString(R.string.pass_not_match), result.getText().toString());
			assertNull(shadowOf(old).getNextStartedActivity());
		}
		TestSupport.draw(view, 0, 1, 2, 5);
		// Redrawing the stored pattern on the same screen after two failures still opens the
		// editor.
		assertEquals(LockScreenEditActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}
}
