/*
 * Builds a settings screen where each of the ten digit keys of a lock-screen keypad can be given
 * its own picture, and where the pattern-lock cell shape can be chosen, over a preview drawn from
 * shared preferences (wallpaper, clock, date, custom text). Tapping a digit opens an image chooser
 * with the digit as request code; the chosen image is sent to UCrop with request code digit + 10,
 * and the cropped file path is stored in that digit's path field. The ten path fields are the
 * working state and are mirrored to the preference "list_image_btns" as one colon-joined string in
 * the order one to nine, then zero. onCreate must read that string before handleCropIntent
 * overrides a slot and before refreshButtonImages draws the keys.
 */
package com.melsara.pattern;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.BitmapLoader;
import unnamed.ConfirmDialog;
import unnamed.TextSettingsDialog;

public class ChangeButtonImageActivity extends Activity {
    private RelativeLayout nineButton;
    private RelativeLayout eightButton;
    private RelativeLayout sevenButton;
    private RelativeLayout sixButton;
    private RelativeLayout fiveButton;
    /**
     * Only used by resetPasscodeTask, which empties it; it is created in onCreate, so the task
     * must not run before that.
     */
    private StringBuilder passcodeBuffer;
    private int passcodeIndex;
    private CircularImageView nineImage;
    private CircularImageView eightImage;
    private CircularImageView sevenImage;
    private CircularImageView sixImage;
    private CircularImageView fiveImage;
    private CircularImageView fourImage;
    private CircularImageView threeImage;
    private CircularImageView twoImage;
    private CircularImageView oneImage;
    private CircularImageView zeroImage;
    private RelativeLayout zeroButton;
    private RelativeLayout fourButton;
    private RelativeLayout threeButton;
    private ActivityManager activityManager;
    private RelativeLayout twoButton;
    private RelativeLayout oneButton;
    /**
     * Shape pickers; each stores its code under "KEY_SHAPE_TYPE": round 1, heart 3, star 4, hex 5.
     */
    Button roundButton;
    Button heartButton ;
    Button starButton;
    Button hexButton;
    /**
     * Not read anywhere; the shape actually used comes from "KEY_SHAPE_TYPE", which
     * defaults to 1.
     */
    private int defaultShapeType = 4;
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Mode passed to getSharedPreferences here and again by the restore task, so both open the
     * same preference file.
     */
    int prefsMode = MODE_PRIVATE;
    /**
     * Scaled wallpaper shown behind the preview keypad; loaded once per onCreate.
     */
    Bitmap backgroundBitmap = null;
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("DEV", "VAO unlock pass code");
        super.onCreate(savedInstanceState);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        setContentView(R.layout.activity_change_button_image);
        getActionBar().setTitle(getString(R.string.change_button_image_head));
        roundButton = (Button) findViewById(R.id.round_btn);
        heartButton = (Button) findViewById(R.id.heart_btn);
        starButton = (Button) findViewById(R.id.star_btn);
        hexButton = (Button) findViewById(R.id.hex_btn);
        zeroImage = (CircularImageView) findViewById(R.id.zero_image);
        Button restoreDefaults = (Button) findViewById(R.id.make_default);
        restoreDefaults.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMakeDefaultDialog();
            }
        });
        nineImage = (CircularImageView) findViewById(R.id.nine_image);
        eightImage = (CircularImageView) findViewById(R.id.eight_image);
        sevenImage = (CircularImageView) findViewById(R.id.seven_image);
        sixImage = (CircularImageView) findViewById(R.id.six_image);
        fiveImage = (CircularImageView) findViewById(R.id.five_image);
        fourImage = (CircularImageView) findViewById(R.id.four_image);
        threeImage = (CircularImageView) findViewById(R.id.three_image);
        twoImage = (CircularImageView) findViewById(R.id.two_image);
        oneImage = (CircularImageView) findViewById(R.id.one_image);
        // Same preference file that MainActivity names; the editor is kept in a field because
        // handleCropIntent, setButtonImagePath and the text dialogs all write through it.
        preferences = getSharedPreferences(MainActivity.prefsName, prefsMode);
        editor = preferences.edit();
        final ImageView unlockView = (ImageView) findViewById(R.id.img_unlock);
        // Two possible wallpaper sources: an asset name under "wallpaper/" or a path to a file on
        // the device; an empty string means unset.
        String backgroundPath = preferences.getString("imagebackground", "");
        String devicePath = preferences.getString("deviceimagebackground", "");
        // Releases a bitmap still held by this instance before a new one replaces it.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // The asset choice wins over the device file; with neither set, the bundled "a1.jpg" is
        // used. Each branch scales to the display width and height.
        if (!backgroundPath.equals("")) {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            backgroundBitmap = BitmapLoader.loadFromAsset(ChangeButtonImageActivity.this, "wallpaper/" + backgroundPath, display.getWidth(), display.getHeight());
        } else if (!devicePath.equals("")) {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Any failure reading the device file, such as a deleted image, falls back to the
            // bundled "a1.jpg".
            try {
                backgroundBitmap = BitmapLoader.loadFromUri(ChangeButtonImageActivity.this, Uri.fromFile(new File(devicePath)), display.getWidth(), display.getHeight());
            } catch (Exception ex) {
                backgroundBitmap = BitmapLoader.loadFromAsset(ChangeButtonImageActivity.this, "wallpaper/a1.jpg", display.getWidth(), display.getHeight());
            }
        } else {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            backgroundBitmap = BitmapLoader.loadFromAsset(ChangeButtonImageActivity.this, "wallpaper/" + "a1.jpg", display.getWidth(), display.getHeight());
        }
        // If loading yields null the view keeps whatever image the layout gives it.
        if (backgroundBitmap != null) {
            unlockView.setImageBitmap(backgroundBitmap);
        }

        dateText = (TextView) findViewById(R.id.datetime);
        clock = (DigitalClock) findViewById(R.id.digitalClock);
        customText = (TextView) findViewById(R.id.custom_text);

        String defaultText = getString(R.string.default_text);
        // These defaults (size 25, white) match the values the restore task writes, so a reset and
        // a fresh install look the same.
        customText.setText(preferences.getString("KEY_CUSTOM_TEXT_CONTENT", defaultText));
        customText.setTextSize(preferences.getInt("KEY_CUSTOM_TEXT_SIZE", 25));
        customText.setTextColor(preferences.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));

        Calendar c = Calendar.getInstance();
        // The stored pattern is handed to SimpleDateFormat as is; with the default, a Monday in
        // March renders like "Mon, 2024 Mar 04". The date is formatted once here and nothing in
        // this class refreshes it later.
        String datePattern = preferences.getString("KEY_DATE_FORMAT_TEXT", "EEE, yyyy MMM dd");
        SimpleDateFormat df = new SimpleDateFormat(datePattern);
        String formattedDate = df.format(c.getTime());
        dateText.setText(formattedDate);
        dateText.setTextColor(preferences.getInt("KEY_DATE_TEXT_COLOR", Color.WHITE));
        dateText.setTextSize(preferences.getInt("KEY_DATE_TEXT_SIZE", 20));
        clock.setTextColor(preferences.getInt("KEY_CLOCK_TEXT_COLOR", Color.WHITE));
        clock.setTextSize(preferences.getInt("KEY_CLOCK_TEXT_SIZE", 35));

        // Final copies so the anonymous listeners below can capture them; they keep the objects
        // current at this point even if the fields are reassigned later.
        final SharedPreferences prefs = preferences;
        final SharedPreferences.Editor prefsEditor = editor;

        final Activity activity = this;

        // Each tappable text opens TextSettingsDialog with its own code (date 2, clock 1, custom
        // text 3) and is handed the shared preferences, editor and all three views.
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TextSettingsDialog(activity, 2, prefs, prefsEditor, dateText, clock, customText);
            }
        });
        clock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TextSettingsDialog(activity, 1, prefs, prefsEditor, dateText, clock, customText);
            }
        });


        // GONE removes the custom text from the layout entirely rather than leaving an empty gap.
        boolean textVisible = preferences.getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true);
        if (textVisible) {
            customText.setVisibility(View.VISIBLE);
        } else {
            customText.setVisibility(View.GONE);
        }
        customText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TextSettingsDialog(activity, 3, prefs, prefsEditor, dateText, clock, customText);
            }
        });


        // Stored as ten paths joined by ":" in slot order one, two, ..., nine, zero; "None" in a
        // slot means no picture chosen.
        imageButtonList = preferences.getString("list_image_btns", "");
        Log.d("dev01", "list_image_bts: " + imageButtonList);
        // With nothing stored the string is rebuilt from the field defaults, giving
        // "None:None:None:None:None:None:None:None:None:None", which splits back into ten parts
        // below.
        if (imageButtonList.equals("")) {
            imageButtonList = pathOne + ":" + pathTwo + ":" + pathThree + ":" +
                    pathFour + ":" + pathFive + ":" + pathSix + ":" +
                    pathSeven + ":" + pathEight + ":" + pathNine + ":" + pathZero;
        }
        String listImage[] = imageButtonList.split(":");
        // Fewer than ten parts leaves every path field at "None" instead of partly filling them.
        if (listImage.length > 9) {
            pathOne = listImage[0];
            pathTwo = listImage[1];
            pathThree = listImage[2];
            pathFour = listImage[3];
            pathFive = listImage[4];
            pathSix = listImage[5];
            pathSeven = listImage[6];
            pathEight = listImage[7];
            pathNine = listImage[8];
            pathZero = listImage[9];
        }
        // Order matters: the stored list is parsed first, then a crop path passed in the start
        // intent overrides one slot and is saved, and only then are the images drawn.
        handleCropIntent();
        refreshButtonImages();
        // Defaults to 1 (round), which removes any copied shape images.
        setShapeType(preferences.getInt("KEY_SHAPE_TYPE", 1));

        roundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the stored code is on disk before the shape
                // images are rewritten.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_SHAPE_TYPE", 1);
                editor.commit();
                setShapeType(1);

            }
        });
        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_SHAPE_TYPE", 3);
                editor.commit();
                setShapeType(3);
            }
        });
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_SHAPE_TYPE", 4);
                editor.commit();
                setShapeType(4);
            }
        });
        hexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_SHAPE_TYPE", 5);
                editor.commit();
                setShapeType(5);
            }
        });
        // Needed before resetPasscodeTask can run, since that task only clears this buffer.
        passcodeBuffer = new StringBuilder();

        oneButton = (RelativeLayout) findViewById(R.id.one_btn);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });

        twoButton = (RelativeLayout) findViewById(R.id.two_btn);
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);

            }
        });

        threeButton = (RelativeLayout) findViewById(R.id.three_btn);
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);

            }
        });

        fourButton = (RelativeLayout) findViewById(R.id.four_btn);
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);

            }
        });

        fiveButton = (RelativeLayout) findViewById(R.id.five_btn);
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5);

            }
        });

        sixButton = (RelativeLayout) findViewById(R.id.six_btn);
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 6);

            }
        });

        sevenButton = (RelativeLayout) findViewById(R.id.seven_btn);
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 7);

            }
        });

        eightButton = (RelativeLayout) findViewById(R.id.eight_btn);
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 8);

            }
        });

        nineButton = (RelativeLayout) findViewById(R.id.nine_btn);
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 9);

            }
        });

        zeroButton = (RelativeLayout) findViewById(R.id.zero_btn);
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT,"some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);

            }
        });

    }

    /**
     * Hands ConfirmDialog a title, message, the cancel and ok labels, the restore task and a no-op
     * callback.
     */
    public void showMakeDefaultDialog() {
        ConfirmDialog  dialog = new ConfirmDialog();
        dialog.show(ChangeButtonImageActivity.this,
                getResources().getString(R.string.make_default_header),
                getResources().getString(R.string.make_default_content),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok),
                createRestoreDefaultsTask(), createCancelCallback());
    }
    /**
     * Resets the key images and text styling; "KEY_DATE_FORMAT_TEXT" and "KEY_SHAPE_TYPE" are not
     * touched, so the date pattern and cell shape survive a reset.
     */
    public Runnable createRestoreDefaultsTask() {
        return new Runnable() {
            @Override
            public void run() {
                String defaultText = getString(R.string.default_text);
                preferences = getSharedPreferences(MainActivity.prefsName, prefsMode);
                editor = preferences.edit();
                // An empty list makes the next onCreate rebuild it from the "None" defaults, so
                // every key falls back to its layout image.
                editor.putString("list_image_btns", "");
                editor.putString("KEY_CUSTOM_TEXT_CONTENT", defaultText);
                editor.putInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE);
                editor.putInt("KEY_CUSTOM_TEXT_SIZE", 25);
                editor.putInt("KEY_CLOCK_TEXT_COLOR", Color.WHITE);
                editor.putInt("KEY_DATE_TEXT_COLOR", Color.WHITE);
                editor.putInt("KEY_CLOCK_TEXT_SIZE", 35);
                editor.putInt("KEY_DATE_TEXT_SIZE", 20);
                editor.putBoolean("KEY_CUSTOM_TEXT_VISIBLE", true);
                editor.commit();

                // Relaunching the activity and finishing this one makes onCreate reread everything
                // just written; the new intent has no crop extras, so handleCropIntent changes no
                // slot.
                Intent i =new Intent(getBaseContext(), ChangeButtonImageActivity.class);
                startActivity(i);
                ChangeButtonImageActivity.this.finish();
            }
        };
    }
    /**
     * Callback for the dialog's other button; it does nothing, leaving all settings as they were.
     */
    public Runnable createCancelCallback() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * "None" is the marker for an empty slot: refreshButtonImages leaves such a key with the image
     * the layout gives it.
     */
    String pathOne = "None", pathTwo = "None", pathThree = "None", pathFour = "None", pathFive = "None",
         pathSix = "None", pathSeven = "None", pathEight = "None", pathNine = "None", pathZero = "None";
    TextView dateText;
    TextView customText;
    DigitalClock clock;
    String imageButtonList;
    /**
     * For each slot with a path: an existing file is drawn from disk, and a path whose file is
     * gone is replaced on screen by that key's bundled logo drawable, while the stored path itself
     * is kept.
     */
    private void refreshButtonImages() {
        // equals is called before the null test, so these paths must never be null. Every
        // assignment in this class uses a non-null value.
        if (!pathOne.equals("None") && pathOne != null) {
            File file = new File(pathOne);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathOne);
                oneImage.setImageDrawable(d);
            } else {
                // A file can vanish after being chosen, for example if external storage was
                // cleared; the bundled logo keeps the key from showing a stale picture.
                oneImage.setImageResource(R.drawable.logo_1);
            }
        }
        if (!pathTwo.equals("None") && pathTwo != null) {
            File file = new File(pathTwo);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathTwo);
                twoImage.setImageDrawable(d);
            } else {
                twoImage.setImageResource(R.drawable.logo_2);
            }
        }
        if (!pathThree.equals("None") && pathThree != null) {
            File file = new File(pathThree);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathThree);
                threeImage.setImageDrawable(d);
            } else {
                threeImage.setImageResource(R.drawable.logo_3);
            }
        }
        if (!pathFour.equals("None") && pathFour != null) {
            File file = new File(pathFour);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathFour);
                fourImage.setImageDrawable(d);
            } else {
                fourImage.setImageResource(R.drawable.logo_4);
            }
        }
        if (!pathFive.equals("None") && pathFive != null) {
            File file = new File(pathFive);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathFive);
                fiveImage.setImageDrawable(d);
            } else {
                fiveImage.setImageResource(R.drawable.logo_5);
            }
        }
        if (!pathSix.equals("None") && pathSix != null) {
            File file = new File(pathSix);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathSix);
                sixImage.setImageDrawable(d);
            } else {
                sixImage.setImageResource(R.drawable.logo_6);
            }
        }
        if (!pathSeven.equals("None") && pathSeven != null) {
            File file = new File(pathSeven);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathSeven);
                sevenImage.setImageDrawable(d);
            } else {
                sevenImage.setImageResource(R.drawable.logo_7);
            }
        }
        if (!pathEight.equals("None") && pathEight != null) {
            File file = new File(pathEight);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathEight);
                eightImage.setImageDrawable(d);
            } else {
                eightImage.setImageResource(R.drawable.logo_8);
            }
        }
        if (!pathNine.equals("None") && pathNine != null) {
            File file = new File(pathNine);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathNine);
                nineImage.setImageDrawable(d);
            } else {
                nineImage.setImageResource(R.drawable.logo_9);
            }
        }
        if (!pathZero.equals("None") && pathZero != null) {
            File file = new File(pathZero);
            if (file.exists()) {
                final Drawable d = BitmapDrawable.createFromPath(pathZero);
                zeroImage.setImageDrawable(d);
            } else {
                zeroImage.setImageResource(R.drawable.logo_1);
            }
        }
    }

    /**
     * Reads "number_btn_crop" as the slot and "img_direction_after_crop" as the new path; both
     * must be present for a slot to change.
     */
    private void handleCropIntent () {
        // Take over a cropped image path handed in with the starting intent
        Intent intent = getIntent();
        // 99 is the value used when the extra is absent; it fails the < 11 test and leaves every
        // slot alone.
        int numberOfChoice = intent.getIntExtra("number_btn_crop", 99);
        String pathAfterCrop = intent.getStringExtra("img_direction_after_crop");
        if (pathAfterCrop != null) {
            // Values 10 and negatives pass or skip this test but reach the default case, so only 0
            // to 9 assign a slot.
            if (numberOfChoice < 11) {
                switch (numberOfChoice) {
                    case 0:
                        pathZero = pathAfterCrop;
                        break;
                    case 1:
                        pathOne = pathAfterCrop;
                        break;
                    case 2:
                        pathTwo = pathAfterCrop;
                        break;
                    case 3:
                        pathThree = pathAfterCrop;
                        break;
                    case 4:
                        pathFour = pathAfterCrop;
                        break;
                    case 5:
                        pathFive = pathAfterCrop;
                        break;
                    case 6:
                        pathSix = pathAfterCrop;
                        break;
                    case 7:
                        pathSeven = pathAfterCrop;
                        break;
                    case 8:
                        pathEight = pathAfterCrop;
                        break;
                    case 9:
                        pathNine = pathAfterCrop;
                        break;
                    default:
                        break;
                }

            }
        }

        // The list is written back on every call, even when no slot changed, so the stored string
        // always matches the fields as parsed.
        String imageList = pathOne +":"+ pathTwo + ":" + pathThree+ ":" +
                pathFour + ":" + pathFive + ":" + pathSix+ ":" +
                pathSeven + ":" + pathEight + ":" + pathNine + ":" + pathZero;
        editor.putString("list_image_btns", imageList);
        editor.commit();
    }

    /**
     * Handles both steps of the pick-and-crop flow, told apart by request code: 0 to 9 is a picker
     * result, 10 and above is a crop result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.d("ucrop", "onActivityResult");
        // A picker result needs data and RESULT_OK; a cancelled chooser or empty reply starts no
        // crop.
        if (imageReturnedIntent != null && imageReturnedIntent.getData() != null
                && Activity.RESULT_OK == resultCode && requestCode < 10) {
            Log.d("ucrop", "resultUriL: start crop");
            Uri resultUri = imageReturnedIntent.getData();
            if (resultUri != null) {
                startCrop(resultUri, requestCode);
            }
        }

        // Crop results come back with the button number plus 10
        if (resultCode == RESULT_OK && requestCode >= 10) {
            // A crop for key 7 was started with request code 17, so 17 - 10 = 7 selects pathSeven,
            // and UCrop's output URI gives the file path.
            setButtonImagePath(requestCode - 10, UCrop.getOutput(imageReturnedIntent).getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(imageReturnedIntent);
        }
    }

    /**
     * Stores the cropped file path for slot 0 to 9 (other values change nothing), then persists
     * all ten paths and redraws the keys so the new picture appears at once.
     */
    private void setButtonImagePath(int buttonIndex, String pathAfterCrop) {
        if (pathAfterCrop != null) {
            if (buttonIndex < 11) {
                switch (buttonIndex) {
                    case 0:
                        pathZero = pathAfterCrop;
                        break;
                    case 1:
                        pathOne = pathAfterCrop;
                        break;
                    case 2:
                        pathTwo = pathAfterCrop;
                        break;
                    case 3:
                        pathThree = pathAfterCrop;
                        break;
                    case 4:
                        pathFour = pathAfterCrop;
                        break;
                    case 5:
                        pathFive = pathAfterCrop;
                        break;
                    case 6:
                        pathSix = pathAfterCrop;
                        break;
                    case 7:
                        pathSeven = pathAfterCrop;
                        break;
                    case 8:
                        pathEight = pathAfterCrop;
                        break;
                    case 9:
                        pathNine = pathAfterCrop;
                        break;
                    default:
                        break;
                }
            }
        }
        // Same order and separator as onCreate parses: one through nine, then zero.
        String imageList = pathOne +":"+ pathTwo + ":" + pathThree+ ":" +
                pathFour + ":" + pathFive + ":" + pathSix+ ":" +
                pathSeven + ":" + pathEight + ":" + pathNine + ":" + pathZero;
        editor.putString("list_image_btns", imageList);
        editor.commit();
        refreshButtonImages();
    }

    /**
     * Writes the crop to a fixed file per key on external storage, e.g. key 3 goes to
     * "lockscreen_3.png" with request code 13, so a new crop for the same key overwrites the old
     * file and the stored path stays the same.
     */
    private void startCrop(Uri uri, int buttonIndex) {
        // mkdirs creates the folder if needed; its result is not checked.
        File folder = new File(Environment.getExternalStorageDirectory()+ "/sample_love_keypad");        folder.mkdirs();
        // Forces a square crop capped at 100 by 100 pixels, sized for the round key images.
        UCrop.of(uri, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/sample_love_keypad/lockscreen_" + buttonIndex + ".png")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(100, 100)
                .start(ChangeButtonImageActivity.this, buttonIndex + 10);
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity before the default back handling finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Applies the stored shape code to the pattern lock: 3 (heart), 4 (star) and 5 (hex) write the
     * shape's selected and border images to files/img_pattern/heart.png and heart_border.png,
     * which LockPatternView draws on its cells; 1 (round) removes them, so that the bundled round
     * images show again.
     */
    private void setShapeType(final int shape) {
        // The file names are the same for every shape, so choosing a new shape overwrites the
        // previous shape's images.
        File folder = new File(getFilesDir() + "/img_pattern/");
        File selectedFile = new File(folder, "heart.png");
        File borderFile = new File(folder, "heart_border.png");
        int selectedImage, borderImage;
        switch (shape) {
            case 3:
                selectedImage = R.drawable.shape_heart;
                borderImage = R.drawable.shape_heart_border;
                break;
            case 4:
                selectedImage = R.drawable.shape_star;
                borderImage = R.drawable.shape_star_border;
                break;
            case 5:
                selectedImage = R.drawable.shape_hex;
                borderImage = R.drawable.shape_hex_border;
                break;
            default:
                // Round (1) and any code without a case here, such as 2, end up in this branch;
                // delete simply returns false when the files are already gone.
                selectedFile.delete();
                borderFile.delete();
                return;
        }
        // The folder is only created when images will be written; the delete branch returns before
        // this.
        folder.mkdirs();
        // A failure is only logged, and the selected image may already have been written while the
        // border image was not.
        try {
            copyImage(selectedImage, selectedFile);
            copyImage(borderImage, borderFile);
        } catch (IOException e) {
            Log.e("shape", "cannot write the shape images", e);
        }
    }

    /**
     * Copies a bundled drawable resource byte for byte into the given file, replacing any existing
     * content.
     */
    private void copyImage(int image, File file) throws IOException {
        InputStream in = getResources().openRawResource(image);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is written with its actual length.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            // The finally block closes both streams whether the copy finished or threw.
            in.close();
            out.close();
        }
    }

    /**
     * Clears the collected passcode digits and resets the position counter to 0; it depends on
     * passcodeBuffer having been created in onCreate.
     */
    private Runnable resetPasscodeTask = new Runnable() {

        @Override
        public void run() {
            passcodeBuffer.setLength(0);
            passcodeIndex = 0;
        }
    };
}
