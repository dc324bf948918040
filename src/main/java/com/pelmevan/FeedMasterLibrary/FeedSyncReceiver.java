/*
 * Listens for the SYNC_ARTICLES action prefixed with the app's package name and runs
 * RSSSync.ScheduleSync on a new thread. After that call it broadcasts the prefixed
 * SYNC_ARTICLES_COMPLETE action, which activities use to stop their refresh indicator.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelmevan.FeedMasterLibrary.RSS.RSSSync;

public class FeedSyncReceiver extends BroadcastReceiver {

	private static final String TAG = FeedSyncReceiver.class.getName();
	/**
	 * These are suffixes: senders and receivers prepend the package name to form the full action
	 * string.
	 */
	public static final String SYNC_ARTICLES_INTENT = ".SYNC_ARTICLES";
	public static final String SYNC_ARTICLES_COMPLETE_INTENT = ".SYNC_ARTICLES_COMPLETE";
	
	NotificationManager nm;
	/**
	 * Set on each matching broadcast and read later by the background thread and by isOnline.
	 */
	private Context ctx = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(context.getPackageName() + SYNC_ARTICLES_INTENT)) {
			ctx = context;
			Log.v(TAG, "SYNC_ARTICLES_INTENT triggered");
			syncRSS();
		}
	}

	private void syncRSS() {
		Log.v(TAG, "Syncing rss...");
		Runnable loadBlogs = new Runnable() {
			public void run() {
				RSSSync.ScheduleSync(ctx);
				Intent i = new Intent();
		        i.setAction(ctx.getPackageName() + SYNC_ARTICLES_COMPLETE_INTENT);
		        ctx.sendBroadcast(i);
			}
		};
		// The sync runs off the main thread, so onReceive returns at once.
		Thread thread = new Thread(null, loadBlogs, "MagentoBackground");
		thread.start();
	}

	/**
	 * Needs ctx set by an earlier onReceive; returns false when there is no active network, else
	 * whether it is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

}
