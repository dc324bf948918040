/*
 * Application class holding shared preference key and file names; onCreate adds nothing to the
 * base behavior.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.Application;

public class MyApp extends Application {

	public static final String AUTH = "registrationId";
	public static final String PREFS_NAME = "subscription";
	public static final String PREF_ISFIRSTRUN = "prefkey_IsFirstRun";

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
