/*
 * First step of setting a new pattern. Each finished drawing goes to a PatternStore and reveals
 * the save button, and starting a new drawing hides it again. Pressing save stores the view's
 * pattern under PrefKeys.CONFIRM_STORE/CONFIRM_KEY as a candidate and opens
 * LockScreenConfirmActivity, which compares a redrawing against that entry. Back returns to
 * MainActivity.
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

public class LockScreenEditActivity extends Activity implements
		LockPatternView.PatternListener {
	public final ImageLoader<Drawable> imageLoader = new ImageLoader<Drawable>(Drawable.class);

	private LockPatternView patternView;

	private PatternStore patternStore;

	private TextView resultText;

	private SharedPreferences prefs;
	private Button saveButton;

	/**
	 * Reference taken once from patternView.getPattern() in onCreate; the save button stores this
	 * list.
	 */
	public List<Point> pattern;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader.setImage(WallpaperManager.getInstance(this).getFastDrawable());
		ActivityHelper.setup(LockScreenEditActivity.this, R.layout.main_edit, this);

		setTitle(R.string.change_password);

		patternView = (LockPatternView) findViewById(R.id.patternedit);
		patternView.setPracticeMode(true);

		resultText = (TextView) findViewById(R.id.resultedit);
		saveButton = (Button) findViewById(R.id.btn_save);
		patternStore = new PatternStore();

		prefs = getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);

		patternView.setOnPatternListener(this);
		pattern = patternView.getPattern();
		onPatternCleared();
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While the field is null, a click neither stores nor navigates.
				if (pattern != null) {
					savePatternToPrefs(getApplicationContext(), pattern);
					openConfirmScreen();
				}

			}

		});
	}

	private void openConfirmScreen() {
		Intent intent = new Intent(this, LockScreenConfirmActivity.class);
		this.startActivity(intent);

		// Because this screen finishes, the confirm screen's back path starts a new instance of it
		// rather than returning to this one.
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// put the settings for user display
		saveDisplayPattern(prefs.getBoolean("displayPattern",
				true));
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

		saveButton.setVisibility(View.GONE);

	}

	@Override
	public void onPatternDetected(List<Point> pattern) {
		savePattern(pattern);
		// The save button only becomes visible after a drawing has been completed.
		saveButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPatternCleared() {

		resultText.setText("");
	}

	private void savePattern(List<Point> pattern) {
		patternStore.save(pattern);
	}

	
	/**
	 * Writes under the confirm keys, not the pattern keys, so the active lock pattern is unchanged
	 * until LockScreenConfirmActivity writes it.
	 */
	private void savePatternToPrefs(Context context, List<Point> pattern) {
		PatternData patternData = new PatternData();
		patternData.points = pattern;
		ObjectStore objectStore = ObjectStore.open(context,
				PrefKeys.CONFIRM_STORE,
				Context.MODE_PRIVATE);
		objectStore.put(PrefKeys.CONFIRM_KEY, patternData);
		objectStore.commit();
	}


}
