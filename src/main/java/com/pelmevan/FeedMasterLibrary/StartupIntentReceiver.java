/*
 * After the device boots, it looks up the app's DailyService class by package name. It schedules
 * that class with an inexact repeating elapsed-realtime wakeup alarm, using the interval stored in
 * the "settings" preferences, and also starts the service at once.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

public class StartupIntentReceiver extends BroadcastReceiver {

	private static final String TAG = StartupIntentReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			Log.v(TAG, "changing update interval from boot");
			// read the stored interval and start the scheduler
			try {
				// The class is resolved at run time from the package name; if it is not found the
				// stack trace is printed and nothing is scheduled or started.
				Class<?> clazz = Class.forName(context.getPackageName()
						+ ".DailyService");
				Intent i = new Intent(context, clazz);
		        PendingIntent pi = PendingIntent.getService(context
		                .getApplicationContext(), 0, i, 0);
		        AlarmManager am = (AlarmManager) context
		                .getSystemService(Context.ALARM_SERVICE);
			
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("settings", Context.MODE_PRIVATE);

				// Get the synchronization frequency preference
				Long updateIntervalInMinutes = Long.valueOf(sharedPreferences.getString("pref_syncConnectionType", context.getString(R.string.pref_syncConnectionTypes_default)));

		        // The first run is due now; the period is minutes times 60000 ms, so 30 minutes
		        // gives 1,800,000 ms.
		        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		                SystemClock.elapsedRealtime(), (updateIntervalInMinutes * 60L * 1000L), pi);

		        context.startService(i);
		        
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
