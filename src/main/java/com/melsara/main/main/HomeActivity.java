package com.melsara.main.main;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the "Screen Off" shortcut. With the "turn_off" extra it locks the screen when
 * DeviceReceiver is an active device admin, and otherwise asks for admin rights; then it finishes.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("turn_off") != null) {
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			ComponentName adminComponent = new ComponentName(this, DeviceReceiver.class);
			if (devicePolicyManager.isAdminActive(adminComponent)) {
				devicePolicyManager.lockNow();
			} else {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				startActivity(intent);
			}
		}
		finish();
	}
}
