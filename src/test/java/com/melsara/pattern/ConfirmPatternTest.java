/*
 * Robolectric tests of the pattern confirmation screen. Each mismatch run draws a pattern on the
 * edit screen, saves it, and builds the confirm screen from the intent that save started, so the
 * confirm screen carries that first pattern. A mismatch must leave storage, the service flag and
 * navigation untouched, and both ways back must return to the edit screen.
 */
package com.melsara.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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

import unnamed.ObjectStore;
import unnamed.PatternData;
import unnamed.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPatternTest {

	@Test
	public void otherOrderOrShorterPatternShowsNotMatchAndStoresNothing() {
		Application app = RuntimeEnvironment.getApplication();
		LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
		// Cells are numbered row by row on the 3 by 3 grid (index x + 3 * y), so 0, 1, 2, 5 is the
		// top row left to right, then the middle of the right column.
		TestSupport.draw((LockPatternView) edit.findViewById(R.id.patternedit), 0, 1, 2, 5);
		edit.findViewById(R.id.btn_save).performClick();
		Intent next = shadowOf(edit).getNextStartedActivity();
		LockScreenConfirmActivity confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class, next).setup().get();
		LockPatternView view = (LockPatternView) confirm.findViewById(R.id.patternconfirm);
		TextView result = (TextView) confirm.findViewById(R.id.resultconfirm);
		// The same cells in another order, and a shorter prefix of the pattern, must both be
		// rejected; both tries run on one screen.
		for (int[] other : new int[][] { { 2, 1, 0, 5 }, { 0, 1, 2 } }) {
			TestSupport.draw(view, other);
			assertEquals(View.VISIBLE, result.getVisibility());
			assertEquals(app.getString(R.string.pass_not_match), result.getText().toString());
		}
		assertNull(ObjectStore.open(app, PrefKeys.PATTERN_STORE, 0).get(PrefKeys.PATTERN_KEY, PatternData.class));
		assertFalse(app.getSharedPreferences(MainActivity.servicePrefsName, 0).getBoolean("service_enabled", false));
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void backButtonAndBackKeyOpenEditScreen() {
		// This screen is built without the edit screen's intent, so no pattern is waiting. The
		// button and the back key each get a fresh instance because the first one finishes.
		LockScreenConfirmActivity confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class).setup().get();
		confirm.findViewById(R.id.btn_save_confirm_back).performClick();
		assertEquals(LockScreenEditActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(confirm.isFinishing());
		confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class).setup().get();
		confirm.onBackPressed();
		assertEquals(LockScreenEditActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(confirm.isFinishing());
	}
}
