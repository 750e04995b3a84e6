/*
 * Asks the user to redraw the current lock pattern before letting them change it. Each finished
 * drawing from the LockPatternView reaches onPatternDetected and is handed to a PatternStore. When
 * an entry exists under PrefKeys.PATTERN_STORE/PATTERN_KEY, the drawing is compared point by point
 * with it. A match opens LockScreenEditActivity and finishes this screen, while a mismatch shows
 * the pass_not_match text. The display and tactile settings are read from MainActivity's
 * preference file on each resume.
 */
package com.melsara.pattern;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;
import com.melsara.widget.LockPatternView;
import com.melsara.widget.Point;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.PatternData;
import unnamed.ObjectStore;
import unnamed.PatternStore;
import unnamed.PrefKeys;
import unnamed.ActivityHelper;

public class LockOldPasswordActivity extends Activity implements LockPatternView.PatternListener {
    public ImageLoader<Drawable> imageLoader = new ImageLoader<Drawable>(Drawable.class);

	private LockPatternView patternView;

	private PatternStore patternStore;

	private TextView resultText;

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("LockScreenEditActivity", "onCreate");
		// The wallpaper drawable is put into the loader before ActivityHelper.setup runs, and
		// setup receives this activity.
		imageLoader.setImage(WallpaperManager.getInstance(this).getFastDrawable());
		ActivityHelper.setup(this, R.layout.main_passwords, this);

		setTitle(R.string.old_title);

		patternView = (LockPatternView) findViewById(R.id.patternss);
		patternView.setPracticeMode(true);

		resultText = (TextView) findViewById(R.id.resultss);
	
		patternStore = new PatternStore();

		prefs = getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);

		patternView.setOnPatternListener(this);
		// Runs the cleared handler once so the result text starts empty and without a background.
		onPatternCleared();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// put the settings for user display
		saveDisplayPattern(prefs.getBoolean("displayPattern",
				true));
		// Each flag is read with a default of true and written back, so on a first run both keys
		// get stored as true; only the tactile flag is also applied to the view.
		saveTactileFeedback(prefs.getBoolean("tactileFeedback",
				true));
	}

	private void saveTactileFeedback(boolean newValue) {
		patternView.setTactileFeedbackEnabled(newValue);
		prefs.edit().putBoolean("tactileFeedback", newValue)
				.commit();
	}

	private void saveDisplayPattern(boolean newValue) {
		// persist the setting
		prefs.edit().putBoolean("displayPattern", newValue)
				.commit();
	}

	@Override
	public void onPatternStart() {
		resultText.setText("");
	}

	@Override
	public void onPatternDetected(List<Point> pattern) {
		savePattern(pattern);
		// With no stored pattern, the drawing is only saved to patternStore and nothing else
		// happens; this check also means matchesStoredPattern is only reached when a stored list
		// exists.
		if (loadStoredPattern(getApplicationContext()) != null) {
			checkOldPattern(pattern, getApplicationContext());
		}
	}

	@Override
	public void onPatternCleared() {
		resultText.setText("");
		// Resource id 0 removes any background drawable set on the text.
		resultText.setBackgroundResource(0);
	}

	private void savePattern(List<Point> pattern) {
		patternStore.save(pattern);
	}

	@Override
	public void onBackPressed() {
		// Back starts MainActivity explicitly and finishes this screen rather than returning to
		// whatever lies beneath it.
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		finish();

	}

	/** Opens the edit screen if the pattern matches the stored one. */
	private void checkOldPattern(List<Point> pattern, Context context) {
		if (matchesStoredPattern(pattern, context)) {
			// Pattern matches
			Log.d("LockScreenEditActivity", "LockScreenEditActivity");
			Intent intent = new Intent(this, LockScreenEditActivity.class);
			this.startActivity(intent);

			finish();
		} else {
			resultText.setVisibility(View.VISIBLE);
			resultText.setText(R.string.pass_not_match);

		}
	}

	/** The stored pattern. */
	private List<Point> loadStoredPattern(Context context) {
		ObjectStore objectStore = ObjectStore.open(context,
				PrefKeys.PATTERN_STORE, Context.MODE_PRIVATE);
		PatternData patternData = objectStore.get(PrefKeys.PATTERN_KEY,
				PatternData.class);
		if (patternData == null) {
			return null;
		}
		return patternData.getPoints();
	}

	/** The stored pattern matches the pattern passed in? */
	private Boolean matchesStoredPattern(List<Point> pattern, Context context) {
		List<Point> loadedPattern = loadStoredPattern(context);
		// The stored pattern is read again here. Lengths are compared first, then x and y at each
		// index, so order matters: a stored (0,0),(1,1) against a drawn (0,0),(1,2) fails at index
		// 1, and the same points drawn in reverse also fail.
		if (pattern.size() != loadedPattern.size()) {
			return false;

		} else {
			for (int i = 0; i < loadedPattern.size(); i++) {
				Point p0 = loadedPattern.get(i);
				Point p1 = pattern.get(i);
				if (p0.x != p1.x || p0.y != p1.y) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
