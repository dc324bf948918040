package com.pelmevan.FeedMasterLibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by the alarm, the splash screen and boot. It asks FeedSyncReceiver for a sync, the same
 * broadcast as the refresh item, which syncs off the main thread, and stops.
 */
public class DailyService extends Service {

	private static final String TAG = DailyService.class.getName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "daily sync");
		Intent i = new Intent();
		i.setAction(getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_INTENT);
		sendBroadcast(i);
		// Stopping by start id keeps the service alive if a later start arrived meanwhile. Not
		// sticky, since the only work is the broadcast.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
