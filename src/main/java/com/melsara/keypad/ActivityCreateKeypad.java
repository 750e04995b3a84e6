/*
 * Creates the first password from two text fields. When both are equal and non-empty the value
 * goes under "password" in MY_PREFS, MainService is restarted and marked enabled, and MainActivity
 * opens with a created_pwd extra. Any other input only shows a retry toast and keeps the typed
 * text.
 */
package com.melsara.keypad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsara.main.main.MainActivity;
import com.melsara.main.main.MainService;
import com.melsara.pattern.photo.R;

public class ActivityCreateKeypad extends Activity {

    EditText passwordInput, confirmInput;
    Button okButton;

    private SharedPreferences prefs;
    public static String PREFS_NAME = "MY_PREFS";
    public static String SETTINGS_PREFS = "melsara.preferences";
    int prefsMode = MODE_PRIVATE;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pass);

        passwordInput = (EditText) findViewById(R.id.password);
        confirmInput = (EditText) findViewById(R.id.passwordconfirm);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The editor is taken before the check but committed only on success, so a
                // rejected attempt writes nothing.
                prefs = getSharedPreferences(
                        PREFS_NAME, prefsMode);
                SharedPreferences.Editor mEditor = prefs.edit();
                String password = passwordInput.getText().toString();
                String confirmation = confirmInput.getText().toString();
                // length() > 0 rules out the case where both fields are empty and therefore equal.
                if (password.length() > 0 && password.equals(confirmation)) {
                    mEditor.putString("password", password);
                    mEditor.commit();
                    enableService();
                    Intent intent = new Intent(ActivityCreateKeypad.this, MainActivity.class);
                    // Key and value are the same string, created_pwd.
                    intent.putExtra("created_pwd", "created_pwd");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ActivityCreateKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity explicitly; super.onBackPressed is not called, so this finish is
        // what closes the screen.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    private void enableService() {
        // Update the service if it's running
        stopService(new Intent(this, MainService.class));
        startService(new Intent(this, MainService.class));
        // service_enabled is written to melsara.preferences and then to the default shared
        // preferences, so a reader of either store sees the same value.
        prefs = getSharedPreferences(SETTINGS_PREFS, prefsMode);
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean("service_enabled", true);
        mEditor.commit();
        mEditor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        mEditor.putBoolean("service_enabled", true);
        mEditor.commit();
    }
}
