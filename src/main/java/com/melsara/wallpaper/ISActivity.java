/*
 * Shows a gallery fragment in the content area. It reuses a fragment already registered under its
 * class-name tag, or else creates one from the launching intent's extras.
 */
package com.melsara.wallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.BaseFragment;
import unnamed.GalleryFragment;

public class ISActivity extends FragmentActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String currentFragmentTag = GalleryFragment.class.getSimpleName();
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentByTag(currentFragmentTag);

		// Only a newly created fragment receives the extras.
		if (fragment == null) {
			
			fragment = new GalleryFragment();
			fragment.setArguments(getIntent().getExtras());
		}

		getSupportFragmentManager().beginTransaction().replace(
				android.R.id.content, fragment, currentFragmentTag).commit();
	}
}
