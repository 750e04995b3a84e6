/*
 * Opens the gallery activity straight away with fragment index 2 in an extra, just as GB does.
 */
package com.melsara.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = new Intent(this, ISActivity.class);
		in.putExtra("com.securesolution.app.lockscreen.gallery.FRAGMENT_INDEX",
				2);
		startActivity(in);
	}
}
