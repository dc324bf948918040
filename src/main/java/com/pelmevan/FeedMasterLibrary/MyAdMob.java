/*
 * Ad banner view whose ad unit id is chosen from the loaded settings. getAdUnitId returns null
 * when neither code is set and the only code when just one is set. When both are set it draws a
 * number from 1 to 100 and keeps the feed code if the number is at most credsRatio, else uses the
 * client code.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelmevan.FeedMasterLibrary.Data.FeedMasterAPI;

import java.util.Random;

public class MyAdMob extends AdView {

	public static String getAdUnitId(Activity act){
		SharedPreferences settings = FeedMasterAPI.Instans(act).LoadSettings();
		String clientAdmobCode = settings.getString("clientAdmobCode", null);
		String feedAdmobCode = settings.getString("feedAdmobCode", null);

		// Empty strings count as missing codes.
		if (clientAdmobCode != null && clientAdmobCode.length() == 0) {
			clientAdmobCode = null;
		}

		if (feedAdmobCode != null && feedAdmobCode.length() == 0) {
			feedAdmobCode = null;
		}

		// Example with both codes set and the default credsRatio of 33: draws 1–33 return the feed
		// code and draws 34–100 return the client code.
		if (clientAdmobCode != null || feedAdmobCode == null) {
			if (clientAdmobCode != null || feedAdmobCode != null) {
				if (feedAdmobCode != null || clientAdmobCode == null) {
					float credsRatio = settings.getFloat("credsRatio",
							33);
					Boolean isCreditAds = false;
					int number = MyAdMob.getRandomInt(1, 100);

					if (feedAdmobCode != null && number <= credsRatio) {
						isCreditAds = true;
					}

					if (!isCreditAds) {
						feedAdmobCode = clientAdmobCode;
					}

				} else {
					feedAdmobCode = clientAdmobCode;
				}

			} else {
				feedAdmobCode = null;
			}
		}
		return feedAdmobCode;
	}
	
	public MyAdMob(Activity act) {
		// Smart banner size with the id chosen by getAdUnitId, which can be null.
		super(act, AdSize.SMART_BANNER, getAdUnitId(act));
		
		this.setVisibility(View.VISIBLE);
		this.setEnabled(true);
	}
	
	/**
	 * Inclusive range: (1, 100) gives nextInt(100) + 1, which is 1 to 100.
	 */
	public static int getRandomInt(int min, int max) {
		Random randomizer  = new Random(System.currentTimeMillis()); 
		return randomizer.nextInt((max - min) + 1) + min;
	}
}
