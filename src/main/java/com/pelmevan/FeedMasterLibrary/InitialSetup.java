/*
 * Fetches new remote settings at most once per postponement window, then compares the installed
 * version code with the available one in the loaded settings. When the available code is higher it
 * posts a notification that opens UpdateActivity with the update URL. The next allowed fetch time
 * is kept as epoch seconds in the default shared preferences.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.pelmevan.FeedMasterLibrary.Activities.UpdateActivity;
import com.pelmevan.FeedMasterLibrary.Data.FeedMasterAPI;

public class InitialSetup {
	
	/**
	 * Current Unix time in whole seconds, narrowed to int.
	 */
	public static Integer ThisSeconds()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	private static void FetchNewSettings(Context ctx)
	{
        FeedMasterAPI.Instans(ctx).fetchAndSaveNewData();
	}
	
	public static void CheckUpgrades(Context ctx)
	{
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The default of 0 makes the first call always fetch; after that a fetch happens only once
		// the stored time passes, and the time moves 3600 seconds past now.
		int lastPostPhone = appPreferences.getInt(
				ctx.getString(R.string.prefkey_postphone), 0);
		// check if postphone has ended
		if(ThisSeconds() >= lastPostPhone) {
			FetchNewSettings(ctx);
			postphone(ctx, 60*60); // delay 1 hour
		}
		
        SharedPreferences appsettings = FeedMasterAPI.Instans(ctx).LoadSettings();
        
		int thisVersionCode = FeedMasterAPI.Instans(ctx).getVersionCode();
		String thisVersionName = FeedMasterAPI.Instans(ctx).getVersionName();
		int availableVersionCode = appsettings.getInt(
                "availableVersionCode", 0);
		String availableVersionName = appsettings.getString(
                "availableVersionName", "");
		
		// Missing keys default to 0 and empty, so no notice is posted until the settings carry a
		// higher version code.
		if(thisVersionCode < availableVersionCode)
		{
			versionMessage(ctx, String.format(ctx.getString(R.string.update_dialog), thisVersionName, availableVersionName),
					FeedMasterAPI.Instans(ctx).getUpdateUrl());			
		}
	}
	
	
	    private static void versionMessage(Context ctx, String msg, String url) {

        // The same text is used for both the ticker and the expanded notification
        Intent notificationIntent = new Intent(ctx, UpdateActivity.class);
        notificationIntent.putExtra("url", url);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager nm = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                ctx);

        // Set the intent that will fire when the user taps the notification
        builder.setContentIntent(contentIntent);

        // Auto-cancel removes the notice once it is tapped.
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(msg);
        // A fixed id, so a new update notice replaces an earlier one instead of stacking.
        int notificationID = 120;
        // Build the notification and issues it with notification manager.
        nm.notify(notificationID, builder.build());

    }
	
	
	/**
	 * Stores now plus seconds as the next allowed fetch time; commit writes synchronously before
	 * returning.
	 */
	private static void postphone(Context ctx, int seconds)
	{

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putInt(ctx
                .getString(R.string.prefkey_postphone), (ThisSeconds() + seconds));
        editor.commit();		
	}

}
