/*
 * Handles GCM callbacks. A new registration id is posted to the app server through
 * ServerUtilities. Each pushed message is broadcast in the app through CommonUtilities and posted
 * as a notification that opens the splash screen. Unregistration and errors are only logged.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelmevan.FeedMasterLibrary.Activities.ServerUtilities;
import com.pelmevan.FeedMasterLibrary.Activities.SplashScreenActivity;
import com.pelmevan.FeedMasterLibrary.Common.CommonUtilities;

/**
 * Receives the GCM registration and pushed messages; each app places it in its own package as
 * package name plus ".GCMIntentService".
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = GCMIntentService.class.getName();

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "Device registered: regId = " + registrationId);
		// ServerUtilities marks the device registered on the server only after a 200 answer, so a
		// failed post leaves that flag unset.
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v(TAG, "Device unregistered: regId = " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		Log.v(TAG, "Received message: " + message);
		CommonUtilities.displayMessage(context, message);

		Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
		// With request code 0 and no flags, every message gets an equal PendingIntent for the
		// splash screen.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// All pushes share PUSH_MESSAGE_ID, so a new message replaces the previous notification
		// instead of adding one. Auto-cancel removes it once tapped.
		nm.notify(CommonUtilities.PUSH_MESSAGE_ID, new NotificationCompat.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_notification)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Received error: " + errorId);
	}
}
