/*
 * Builds the dialog's content in code: a size slider and a row of colour swatches for any target,
 * plus a date-format field for the date, or a text field and a visibility box for the custom text.
 * Each change is applied to the chosen view and committed through the editor at once, so OK only
 * closes the dialog and nothing is rolled back.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsara.pattern.photo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Styles one text of the lock screen: target 1 the clock, 2 the date, 3 the custom text. Size and
 * colour, the date's format, and the custom text's words and visibility change on the view at once
 * and are stored under the KEY_* preferences that the lock screens read. Shown on construction.
 */
public class TextSettingsDialog {
	static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA };
	/**
	 * Floor for the text size: the slider runs 0 to 60, and any position below 8 is applied and
	 * stored as 8.
	 */
	static final int MIN_SIZE = 8;

	private final SharedPreferences.Editor editor;
	private final TextView view;
	private final String prefix;

	public TextSettingsDialog(Activity activity, int target, SharedPreferences prefs,
			SharedPreferences.Editor editor, final TextView date, DigitalClock clock,
			final TextView custom) {
		this.editor = editor;
		int defaultSize;
		// Any target other than 1 or 2, such as 0, styles the custom text.
		if (target == 1) {
			view = clock;
			prefix = "KEY_CLOCK_TEXT_";
			defaultSize = 35;
		} else if (target == 2) {
			view = date;
			prefix = "KEY_DATE_TEXT_";
			defaultSize = 20;
		} else {
			view = custom;
			prefix = "KEY_CUSTOM_TEXT_";
			defaultSize = 25;
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		label(activity, layout, R.string.text_size);
		SeekBar size = new SeekBar(activity);
		size.setMax(60);
		// Set before the listener is added, so opening the dialog writes nothing; a clock never
		// resized starts at 35.
		size.setProgress(prefs.getInt(prefix + "SIZE", defaultSize));
		size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Dragging to 3, for example, applies and stores 8; setTextSize takes the value in
				// scaled pixels.
				int textSize = Math.max(progress, MIN_SIZE);
				view.setTextSize(textSize);
				store(prefix + "SIZE", textSize);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(size);

		label(activity, layout, R.string.text_color);
		LinearLayout colors = new LinearLayout(activity);
		for (final int color : COLORS) {
			Button swatch = new Button(activity);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					view.setTextColor(color);
					store(prefix + "COLOR", color);
				}
			});
			// Zero width with weight 1 shares the row equally among the eight swatches, each 80
			// pixels high.
			colors.addView(swatch, new LinearLayout.LayoutParams(0, 80, 1));
		}
		layout.addView(colors);

		if (target == 2) {
			label(activity, layout, R.string.date_format);
			EditText format = new EditText(activity);
			// Filled before its watcher is attached, so showing the stored format does not save it
			// again.
			format.setText(prefs.getString("KEY_DATE_FORMAT_TEXT", "EEE, yyyy MMM dd"));
			format.addTextChangedListener(new Watcher() {
				public void afterTextChanged(Editable s) {
					try {
						// Uses the default locale; the date view shows today in the typed pattern
						// after each keystroke.
						date.setText(new SimpleDateFormat(s.toString()).format(new Date()));
					} catch (IllegalArgumentException e) {
						// not a date format (yet): the last good one stays
						return;
					}
					// Reached only when the pattern parsed; each accepted keystroke is committed
					// on its own.
					editor.putString("KEY_DATE_FORMAT_TEXT", s.toString()).commit();
				}
			});
			layout.addView(format);
		} else if (target == 3) {
			label(activity, layout, R.string.custom_text);
			EditText words = new EditText(activity);
			words.setText(custom.getText());
			words.addTextChangedListener(new Watcher() {
				public void afterTextChanged(Editable s) {
					custom.setText(s.toString());
					// Every keystroke commits the whole text, an empty one included.
					editor.putString("KEY_CUSTOM_TEXT_CONTENT", s.toString()).commit();
				}
			});
			layout.addView(words);
			CheckBox show = new CheckBox(activity);
			show.setText(R.string.show_text);
			// Visible unless stored otherwise; checked before its listener exists, so opening
			// writes nothing.
			show.setChecked(prefs.getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true));
			show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					custom.setVisibility(checked ? View.VISIBLE : View.GONE);
					editor.putBoolean("KEY_CUSTOM_TEXT_VISIBLE", checked).commit();
				}
			});
			layout.addView(show);
		}

		// A null listener makes OK just dismiss; there is no cancel because edits are already
		// saved.
		new AlertDialog.Builder(activity).setView(layout).setPositiveButton(R.string.ok, null).show();
	}

	private void store(String key, int value) {
		editor.putInt(key, value).commit();
	}

	private static void label(Activity activity, LinearLayout layout, int text) {
		TextView label = new TextView(activity);
		label.setText(text);
		layout.addView(label);
	}

	/**
	 * Empty before and during callbacks, so each watcher above needs only afterTextChanged.
	 */
	private abstract static class Watcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
