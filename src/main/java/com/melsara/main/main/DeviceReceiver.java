package com.melsara.main.main;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin of the app (force-lock, for the Screen Off shortcut). Granting admin opens the main
 * menu with "created_shorcut", which adds the shortcut; removing it opens the menu with
 * "disable_policy", which removes the shortcut.
 */
public class DeviceReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		openMainMenu(context, "created_shorcut");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		openMainMenu(context, "disable_policy");
	}

	private void openMainMenu(Context context, String extra) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(extra, extra);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
