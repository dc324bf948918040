/*
 * Preference screen stored in the "settings" shared-preferences file that reschedules a repeating
 * background service when the sync interval changes. onCreate binds the manager to that file,
 * loads the settings XML and registers the fragment as a change listener, and onDestroy
 * unregisters it. A change to pref_syncConnectionType is read as minutes, sets an inexact
 * repeating wake-up alarm starting now and also starts the service at once.
 */
package com.pelmevan.FeedMasterLibrary.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pelmevan.FeedMasterLibrary.R;

public class SettingsFragment extends PreferenceListFragment implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceListFragment.OnPreferenceAttachedListener {
	public static final String SHARED_PREFS_NAME="settings";
	private static final String TAG = SettingsFragment.class.getName();

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		final PreferenceManager preferenceManager = getPreferenceManager();
		// The name must be set before the preferences are inflated, so they read and write
		// "settings" and not the default file.
		preferenceManager.setSharedPreferencesName(SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		// A left screen stops listening, so a later screen's change doesn't reach it without an activity.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Only this key reschedules; every other change is ignored.
		if (key.equals("pref_syncConnectionType")) {
			Log.v(TAG, "changing update interval");
            final FragmentActivity context = getActivity();
            Class cls = null;
            try {
                // The service subclass lives in the app's own package, so it is resolved by name
                cls = Class.forName(context.getPackageName()+".DailyService");
                final Intent i = new Intent(context, cls);
                // The same intent and request code 0 yield a matching PendingIntent, so the new
                // alarm replaces any earlier one instead of adding a second.
                final PendingIntent pi = PendingIntent.getService(context.getApplicationContext(), 0, i, 0);
                final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // The stored value is a decimal string of minutes, for example "30", which becomes
                // 30 * 60 * 1000 = 1,800,000 ms.
                Long updateIntervalInMinutes = Long.valueOf(sharedPreferences.getString(key, context.getString(R.string.pref_syncConnectionTypes_default)));
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), updateIntervalInMinutes * 60 * 1000, pi);

                // Runs an update right away instead of waiting for the alarm.
                context.startService(i);

            } catch (ClassNotFoundException e) {
                // If the app package has no DailyService, no alarm is set.
                e.printStackTrace();
            }
		}

	}

	@Override
	public void onPreferenceAttached(final PreferenceScreen root, final int xmlId) {

	}
}
