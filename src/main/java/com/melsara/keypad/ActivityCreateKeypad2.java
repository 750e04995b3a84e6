/*
 * First step of setting a four-digit passcode on the on-screen keypad. Digits collect in
 * inputBuffer through DigitButtons, the four dots show progress, and once four digits are present,
 * forwardToConfirm (run by verifyRunnable) starts ActivityConfirmKeypad with them in the
 * new_password extra and closes this screen. Nothing is stored here; ActivityConfirmKeypad saves
 * the code only after a matching second entry. checkAutoLock and resetRunnable work as on that
 * screen and use the same melsara.preferences timing keys.
 */
package com.melsara.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsara.main.main.DeviceReceiver;
import com.melsara.pattern.photo.R;

import java.util.Calendar;

public class ActivityCreateKeypad2 extends Activity {
    ImageView dotView1;
    ImageView dotView2;
    ImageView dotView3;
    ImageView dotView4;
    TextView passwordLabel;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    private SharedPreferences recentPrefs;
    /**
     * Handed to DigitButtons through bind; forwardToConfirm reads its length and contents, and
     * resetRunnable clears it in place.
     */
    private StringBuilder inputBuffer;
    /**
     * forwardToConfirm acts only when the buffer holds exactly this many characters.
     */
    private int passwordLength = 4;
    private int digitCount;
    public static String PREFS_NAME = "MY_PREFS";
    int prefsMode = MODE_PRIVATE;
    boolean adminActive = false;
    private TextView emptyHint;
    /**
     * Seconds used by checkAutoLock: a lock can happen only once the unlock gap reaches lockDelay
     * + 2 = 62 and the resume gap reaches resumeDelay = 30.
     */
    private int lockDelay = 60, resumeDelay = 30;
    private int[] dotColors = {Color.BLUE, Color.RED, Color.GREEN, Color.CYAN};
    public boolean active = true;
    String unusedLabel1 = "None", unusedLabel2 = "None",
            unusedLabel3 = "None", unusedLabel4 = "None", unusedLabel5 = "None",
            unusedLabel6 = "None", unusedLabel7 = "None", unusedLabel8 = "None",
            unusedLabel9 = "None", unusedLabel10 = "None", unusedLabel11 = "None",
            unusedLabel12 = "None", unusedLabel13 = "None", unusedLabel14 = "None",
            unusedLabel15 = "None", unusedLabel16 = "None", unusedLabel17 = "None",
            unusedLabel18 = "None", unusedLabel19 = "None", unusedLabel20 = "None";

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad);
        dotView1 = (ImageView) findViewById(R.id.dot1);
        dotView2 = (ImageView) findViewById(R.id.dot2);
        dotView3 = (ImageView) findViewById(R.id.dot3);
        dotView4 = (ImageView) findViewById(R.id.dot4);
        passwordLabel = (TextView) findViewById(R.id.password_label);
        emptyHint = (TextView) findViewById(R.id.empty_hint);
        inputBuffer = new StringBuilder();
        // The Dots callback forwards each count to updateDots; verifyRunnable decides whether the
        // entry is complete.
        DigitButtons.bind(getWindow().getDecorView(), inputBuffer, passwordLength, new DigitButtons.Dots() {
            public void updateDots(Integer count) {
                ActivityCreateKeypad2.this.updateDots(count);
            }
        }, verifyRunnable);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false from both menu callbacks keeps an options menu from being shown.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            checkAutoLock();
        }
    };

    void checkAutoLock() {
        recentPrefs = getSharedPreferences("melsara.preferences",
                prefsMode);
        // Missing keys read as 0, midnight, so the gap then equals the current second of the day.
        int recentUnlock = recentPrefs.getInt("recent_unlock", 0);
        int recentResume = recentPrefs.getInt("recent_resume", 0);
        Calendar cal = Calendar.getInstance();
        // Seconds since local midnight, for example 10:00:00 gives 36000.
        int timeOfDay = cal.get(Calendar.HOUR_OF_DAY) * 3600
                + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
        // Example: now 36000 and recent_unlock 35950 give a gap of 50, under 62, so the method
        // returns early. With recent_unlock 35900 and recent_resume 35960 the unlock gap is 100
        // but the resume gap is 40, so the method goes on toward the lock.
        if (timeOfDay - recentUnlock < lockDelay + 2
                || timeOfDay - recentResume < resumeDelay)
            // do nothing: resuming after a recent unlock
            return;
        devicePolicyManager = (DevicePolicyManager) (getSystemService(Context.DEVICE_POLICY_SERVICE));
        adminComponent = new ComponentName(this, DeviceReceiver.class);
        // lockNow below runs only when DeviceReceiver is an active device administrator.
        adminActive = devicePolicyManager.isAdminActive(adminComponent);
        if (adminActive) {
            devicePolicyManager = (DevicePolicyManager) (getSystemService(Context.DEVICE_POLICY_SERVICE));
            devicePolicyManager.lockNow();
        }
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // setLength(0) clears the buffer in place, keeping the instance that bind received.
            inputBuffer.setLength(0);
            updateDots(0); // empty dots until next digit
            digitCount = 0;
        }
    };

    Runnable verifyRunnable = new Runnable() {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {

            forwardToConfirm();
        }
    };

    public void forwardToConfirm() {
        // A shorter entry returns and leaves the buffer and screen as they are; with exactly four
        // digits the code is passed on.
        if (inputBuffer.length() == passwordLength) {
            Intent intent = new Intent(this, ActivityConfirmKeypad.class);
            // The code travels only in this extra; ActivityConfirmKeypad reads it in onCreate as
            // the value the second entry must equal.
            intent.putExtra("new_password", inputBuffer.toString());
            startActivity(intent);
            // Finishing here removes this step from the back stack, so back from the confirm
            // screen does not return to it.
            finish();
            return;
        } else {
            return;
        }
    }

    /**
     * The first nDots dots get the filled drawable and the rest the open one, for example 2 gives
     * two filled and two open; with at least one digit the password label shows and the empty hint
     * hides.
     */
    public void updateDots(Integer nDots) {
        if (nDots == 1) {
            dotView1.setImageResource(R.drawable.feelpass);
            dotView2.setImageResource(R.drawable.openpass);
            dotView3.setImageResource(R.drawable.openpass);
            dotView4.setImageResource(R.drawable.openpass);
            passwordLabel.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.GONE);
        } else if (nDots == 2) {
            dotView1.setImageResource(R.drawable.feelpass);
            dotView2.setImageResource(R.drawable.feelpass);
            dotView3.setImageResource(R.drawable.openpass);
            dotView4.setImageResource(R.drawable.openpass);
            passwordLabel.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.GONE);
        } else if (nDots == 3) {
            dotView1.setImageResource(R.drawable.feelpass);
            dotView2.setImageResource(R.drawable.feelpass);
            dotView3.setImageResource(R.drawable.feelpass);
            dotView4.setImageResource(R.drawable.openpass);
            emptyHint.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.VISIBLE);
        } else if (nDots == 4) {
            dotView1.setImageResource(R.drawable.feelpass);
            dotView2.setImageResource(R.drawable.feelpass);
            dotView3.setImageResource(R.drawable.feelpass);
            dotView4.setImageResource(R.drawable.feelpass);
            emptyHint.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.VISIBLE);
        } else {
            // Any count other than 1 to 4, including the 0 sent by resetRunnable, shows four open
            // dots, hides the label and shows the empty hint.
            dotView1.setImageResource(R.drawable.openpass);
            dotView2.setImageResource(R.drawable.openpass);
            dotView3.setImageResource(R.drawable.openpass);
            dotView4.setImageResource(R.drawable.openpass);
            passwordLabel.setVisibility(View.GONE);
            emptyHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
