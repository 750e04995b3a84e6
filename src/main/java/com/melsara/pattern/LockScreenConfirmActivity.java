/*
 * Second step of setting a new pattern: the user redraws the pattern that LockScreenEditActivity
 * stored under PrefKeys.CONFIRM_STORE/CONFIRM_KEY. A matching drawing is written as the active
 * pattern under PATTERN_STORE/PATTERN_KEY, MainService is restarted with service_enabled set, and
 * MainActivity opens. A mismatch shows pass_not_match instead. The save button stores and restarts
 * in the same way, but without a check. Back, from the button or the system key, starts
 * LockScreenEditActivity again.
 */
package com.melsara.pattern;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsara.main.main.MainActivity;
import com.melsara.main.main.MainService;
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

public class LockScreenConfirmActivity extends Activity implements
		LockPatternView.PatternListener {
	public static String prefsName = "patternlock.preferences";

	private LockPatternView patternView;

	private PatternStore patternStore;

	private TextView resultText;

	private SharedPreferences prefs;

	Context context;

	private Button backButton;

	private Button saveButton;

	/**
	 * Taken once from patternView.getPattern() in onCreate; the save button and a successful match
	 * store this list, not the one passed to onPatternDetected.
	 */
	public List<Point> pattern;

	public ImageLoader<Drawable> imageLoader = new ImageLoader<Drawable>(Drawable.class);
	/**
	 * Mode used by enableService when it opens the service preference file.
	 */
	int prefsMode = Context.MODE_PRIVATE;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader.setImage(WallpaperManager.getInstance(this).getFastDrawable());
		ActivityHelper.setup(this, R.layout.main_confirm, this);
		setTitle(R.string.lockpattern_confirm_button_text);
		context = this;
		patternView = (LockPatternView) findViewById(R.id.patternconfirm);
		patternView.setPracticeMode(true);
		resultText = (TextView) findViewById(R.id.resultconfirm);
		saveButton = (Button) findViewById(R.id.btn_save_confirm);
		backButton = (Button) findViewById(R.id.btn_save_confirm_back);
		patternStore = new PatternStore();

		
		patternView.setOnPatternListener(this);
		pattern = patternView.getPattern();
		// onPatternCleared is empty in this class, so this call changes nothing.
		onPatternCleared();
		// Assigned after the view wiring but before onResume, which is the first method to read
		// it.
		prefs = getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stores the field as the active pattern and restarts the service, with no
				// comparison against the confirm entry and without leaving this screen.
				if (pattern != null) {
					savePatternToPrefs(getApplicationContext(), pattern);
					enableService();
				}
			}

		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LockScreenConfirmActivity.this,
						LockScreenEditActivity.class);
				LockScreenConfirmActivity.this.startActivity(intent);
				finish();
			}

		});
	}

	private void enableService() {
		// Stopping before starting means an instance that is already running is stopped, and then
		// a new start is issued.
		this.stopService(new Intent(this, MainService.class));
		this.startService(new Intent(this, MainService.class));
		
		// Reassigns the shared prefs field to the service preference file, so later onResume reads
		// and writes of displayPattern and tactileFeedback use that file.
		prefs = getSharedPreferences(MainActivity.servicePrefsName, prefsMode);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("service_enabled", true);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// put the settings for user display
		saveDisplayPattern(prefs.getBoolean("displayPattern", true));
		saveTactileFeedback(prefs.getBoolean("tactileFeedback", true));
	}

	private void saveTactileFeedback(boolean newValue) {
		patternView.setTactileFeedbackEnabled(newValue);
		prefs.edit().putBoolean("tactileFeedback", newValue).commit();
	}

	private void saveDisplayPattern(boolean newValue) {
		// persist the setting
		prefs.edit().putBoolean("displayPattern", newValue).commit();
	}

	@Override
	public void onPatternStart() {

		// Hides both buttons and any earlier result while a new drawing is under way;
		// verifyPattern shows the result text again only on a mismatch.
		saveButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		resultText.setVisibility(View.GONE);

	}

	@Override
	public void onPatternDetected(List<Point> pattern) {
		savePattern(pattern);
		// The drawing is kept in patternStore and then checked against the candidate saved by
		// LockScreenEditActivity.
		verifyPattern(pattern, getApplicationContext());
	}

	@Override
	public void onPatternCleared() {

	}

	private void savePattern(List<Point> pattern) {
		patternStore.save(pattern);
	}

	
	private List<Point> loadStoredPattern(Context context) {
		ObjectStore objectStore = ObjectStore.open(context, PrefKeys.CONFIRM_STORE,
				Context.MODE_PRIVATE);
		PatternData patternData = objectStore.get(PrefKeys.CONFIRM_KEY, PatternData.class);
		if (patternData == null) {
			return null;
		}
		return patternData.getPoints();
	}

	/** The stored pattern matches the pattern passed in? */
	private Boolean matchesStoredPattern(List<Point> pattern, Context context) {

		List<Point> loadedPattern = loadStoredPattern(context);
		// Needs equal length and equal x and y at every index in order; a 4-point drawing never
		// matches a 5-point candidate.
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

	private void verifyPattern(List<Point> pattern, Context context) {

		if (matchesStoredPattern(pattern, context)) {
			// Pattern matches
			backButton.setVisibility(View.GONE);
			// Service start, storing and navigation all wait on the field from getPattern; if it
			// is null, a match leaves the user here with the back button hidden.
			if (this.pattern != null) {
				enableService();
				savePatternToPrefs(getApplicationContext(), this.pattern);
				Intent intent = new Intent(this, MainActivity.class);
				this.startActivity(intent);

				finish();
			}
		} else {
			resultText.setVisibility(View.VISIBLE);
			resultText.setText(R.string.pass_not_match);

		}
	}
	
	/**
	 * Writes the PATTERN_STORE entry, which LockOldPasswordActivity and UnLockScreenService read
	 * as the current lock pattern.
	 */
	private void savePatternToPrefs(Context context, List<Point> pattern) {
		PatternData patternData = new PatternData();
		patternData.points = pattern;
		ObjectStore objectStore = ObjectStore.open(context,
				PrefKeys.PATTERN_STORE, Context.MODE_PRIVATE);
		objectStore.put(PrefKeys.PATTERN_KEY, patternData);
		objectStore.commit();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LockScreenEditActivity.class);
		this.startActivity(intent);
		finish();

	}
}
