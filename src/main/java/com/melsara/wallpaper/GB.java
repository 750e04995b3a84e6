/*
 * Opens the gallery activity as soon as it is created, passing fragment index 2 as an intent
 * extra.
 */
package com.melsara.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GB extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = new Intent(this, ISActivity.class);
		in.putExtra("com.securesolution.app.lockscreen.gallery.FRAGMENT_INDEX",
				2);
		startActivity(in);
	}
}
