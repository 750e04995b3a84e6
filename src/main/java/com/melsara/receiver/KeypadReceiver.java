/*
 * Listens for one custom broadcast action and starts the unlock screen service with the SCREEN_ON
 * action when it arrives.
 */
package com.melsara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsara.pattern.UnLockScreenService;

public class KeypadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any other action is ignored.
		if(intent.getAction().equals("com.hpv.main.receiver.CUSTOM_INTENT")){
			Intent in = new Intent(context, UnLockScreenService.class);
			in.setAction("SCREEN_ON");
			context.startService(in);
		}
		
	}

}
