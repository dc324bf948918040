package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library (the push service is not served here). It answers the app
 * as the push service would: register hands a new registration id, unregister a notice, to the
 * app's GCMBroadcastReceiver, which passes them on to the app's GCMIntentService. The id and the
 * registered-on-server flag are kept in the app's own preferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Every device here has the push service. */
	public static void checkDevice(Context context) {
	}

	/**
	 * Sender ids are ignored; the id is a random UUID.
	 */
	public static void register(Context context, String... senderIds) {
		context.sendBroadcast(registration(context).putExtra(EXTRA_REGISTRATION_ID,
				UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		context.sendBroadcast(registration(context).putExtra(EXTRA_UNREGISTERED,
				context.getPackageName()));
	}

	private static Intent registration(Context context) {
		return new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName());
	}

	/**
	 * Unlike GCM, an app update does not clear the id.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false)
				.commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
