/*
 * Fetches remote settings for this app and keeps them in the private SharedPreferences file named
 * by PREFS_NAME. fetchAndSaveNewData requests JSON from a service endpoint built from the package
 * name and maps it with Jackson into a LiveSettingsResponse. It then writes each field of the
 * payload, removing keys whose values are empty or not positive. LoadSettings returns the same
 * preferences file to readers. The remaining methods report the installed package's version and
 * build the update address from the package name.
 */
package com.pelmevan.FeedMasterLibrary.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelmevan.FeedMasterLibrary.enteties.LiveSettings;
import com.pelmevan.FeedMasterLibrary.enteties.LiveSettingsResponse;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class FeedMasterAPI {

	private static final String TAG = FeedMasterAPI.class.getName();
	Context context;
	public static String PREFS_NAME = "feed.nu";

	public FeedMasterAPI(Context _context) {
		context = _context;
	}

	/**
	 * Creates a new instance on every call; nothing is cached.
	 */
	public static FeedMasterAPI Instans(Context _context) {
		return new FeedMasterAPI(_context);
	}

	/**
	 * Any exception, such as a network failure or a null payload, is logged and swallowed. Since
	 * commit is then never reached, the stored settings stay as they were.
	 */
	public void fetchAndSaveNewData() {
		try {

			// The connection URL
			String bundel = context.getPackageName();
			// The package name is the last path segment, so each app built on this library gets
			// its own settings.
			String serverUrl = "https://api.newsservice.example/api/android/live/" + bundel
					+ "/";

			// Create a new RestTemplate instance
			RestTemplate restTemplate = new RestTemplate();

			// Add the Jackson and String message converters
			restTemplate.getMessageConverters().add(
					new MappingJackson2HttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new StringHttpMessageConverter());
			// Make the HTTP GET request, marshaling the response from JSON to a
			// LiveSettingsResponse
			LiveSettingsResponse responseEntity = restTemplate.getForObject(
					serverUrl, LiveSettingsResponse.class);

			LiveSettings liveSettings = responseEntity.getPayload();
			// We got our new settings =)

			// LOAD SETTINGS
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);

			// SAVE SETTINGS
			SharedPreferences.Editor editor = settings.edit();
			
			// A null or empty code removes the saved key instead of storing an empty string.
			if (liveSettings.getClientAdmobCode() != null && liveSettings.getClientAdmobCode().length() > 0) {
				editor.putString("clientAdmobCode", liveSettings.getClientAdmobCode());
			} else {
				editor.remove("clientAdmobCode");
			}
			if (liveSettings.getFeedAdmobCode() != null && liveSettings.getFeedAdmobCode().length() > 0) {
				editor.putString("feedAdmobCode", liveSettings.getFeedAdmobCode());
			} else {
				editor.remove("feedAdmobCode");
			}
			
			// Version codes and ratios of zero or below count as absent and remove their keys.
			if (liveSettings.getAvailableVersionCode() > 0) {
				editor.putInt("availableVersionCode", liveSettings.getAvailableVersionCode());
			} else {
				editor.remove("availableVersionCode");
			}
			if (liveSettings.getAvailableVersionName() !=  null) {
				editor.putString("availableVersionName", liveSettings.getAvailableVersionName());
			} else {
				editor.remove("availableVersionName");
			}
			if (liveSettings.getCredsRatio() > 0) {
				editor.putFloat("credsRatio", liveSettings.getCredsRatio());
			} else {
				editor.remove("credsRatio");
			}
			// False is saved by removing the key, so readers must default disableAds to false.
			if (liveSettings.isAdsDisabled()) {
				editor.putBoolean("disableAds", liveSettings.isAdsDisabled());
			} else {
				editor.remove("disableAds");
			}
			
			// commit writes all edits together, synchronously.
			editor.commit();

		} catch (Exception e) {
			Log.e(TAG, "could not check for new data", e);
		}
	}

	public SharedPreferences LoadSettings() {

		// LOAD SETTINGS
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public String getVersionName() {

		// Returned if the package lookup fails.
		String versionName = "1.0.0";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public int getVersionCode() {

		int versionCode = 0;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Only builds the address; no request is made.
	 */
	public String getUpdateUrl() {
		String bundel = context.getPackageName();
		String serverUrl = "http://api.newsservice.example/api/android/" + bundel
				+ "/getlatest/";
		return serverUrl;
	}
	
	public String getPackageName() {
		return context.getPackageName();
	}



}
