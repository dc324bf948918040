package com.pelmevan.FeedMasterLibrary.Activities;

import static com.pelmevan.FeedMasterLibrary.Common.CommonUtilities.SERVER_URL;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app's server about the device's GCM registration.
 */
public final class ServerUtilities {

	private static final String TAG = ServerUtilities.class.getName();

	/**
	 * Posts the registration id to the server; true, and the device marked registered on the
	 * server, only when the server took it.
	 */
	public static boolean register(Context context, String regId) {
		Log.v(TAG, "registering device (regId = " + regId + ")");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + "/register").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			// Sends a Content-Length header instead of buffering the body; the length must equal
			// the bytes written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status != 200) {
				Log.e(TAG, "server refused the registration: " + status);
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "could not register on the server", e);
			return false;
		}
		// Reached only after a 200 answer. Any exception or other status returns false first and
		// leaves the registered-on-server flag as it was.
		GCMRegistrar.setRegisteredOnServer(context, true);
		return true;
	}
}
