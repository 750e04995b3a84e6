/*
 * Lets the user replace the saved password. The typed old value must equal the "password" entry in
 * MY_PREFS, and the new value must be non-empty and equal its confirmation before it is written
 * back and the screen closes.
 */
package com.melsara.keypad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsara.pattern.photo.R;

public class ActivityChangeKeypad extends Activity {
    EditText oldPassword, newPassword, confirmPassword;
    Button okButton;
    private SharedPreferences prefs;
    public static String PREFS_NAME = "MY_PREFS";
    int prefsMode = MODE_PRIVATE;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        oldPassword = (EditText) findViewById(R.id.passwordold);
        newPassword = (EditText) findViewById(R.id.passwordnew);
        confirmPassword = (EditText) findViewById(R.id.passwordnewconfirm);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prefs = getSharedPreferences(
                        PREFS_NAME, prefsMode);
                // A missing entry reads as an empty string, so with no saved password an empty
                // old-password field passes the check below.
                String tempPassword = prefs.getString("password", "");
                String oldPassword0 = oldPassword.getText().toString();
                String confirmPassword0 = confirmPassword.getText().toString();
                String newPassword0 = newPassword.getText().toString();
                // A wrong old password only shows a toast and leaves all three fields as typed.
                if (!tempPassword.equals(oldPassword0)) {
                    Toast.makeText(ActivityChangeKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    // The old-password test repeats the outer check and is true whenever this
                    // branch runs; matches("") rejects only an empty new password.
                    if (newPassword0.equals(confirmPassword0) && tempPassword.equals(oldPassword0) && !newPassword0.matches("")) {
                        SharedPreferences.Editor mEditor = prefs.edit();
                        mEditor.putString("password", newPassword0);
                        // commit writes synchronously, so the new value is stored before finish
                        // closes the screen.
                        mEditor.commit();
                        finish();
                    } else {
                        Toast.makeText(ActivityChangeKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
                        // On a mismatch or an empty new password all three fields are cleared, so
                        // the old password must be typed again too.
                        oldPassword.setText("");
                        newPassword.setText("");
                        confirmPassword.setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
