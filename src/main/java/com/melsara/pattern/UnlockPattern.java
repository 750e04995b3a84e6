/*
 * Service stub whose onBind throws UnsupportedOperationException, so binding to it fails.
 */
package com.melsara.pattern;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UnlockPattern extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	

}
