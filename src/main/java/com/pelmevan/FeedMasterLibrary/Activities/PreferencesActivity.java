/*
 * Shows SettingsFragment as the whole content of this screen.
 */
package com.pelmevan.FeedMasterLibrary.Activities;

import android.os.Bundle;

import com.pelmevan.FeedMasterLibrary.MyActivity;
import com.pelmevan.FeedMasterLibrary.fragments.SettingsFragment;

/**
 * Shows the settings, stored by SettingsFragment in the prefs file "settings".
 */
public class PreferencesActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment it already holds, so adding
		// another here would stack a second copy over it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean showHomeUp() {
		return true;
	}
}
