/*
 * Shows a splash layout while a background task clears the first-run flag and runs upgrade checks,
 * then opens either the feed list or the start screen and closes itself. In parallel, onCreate
 * makes sure the device has a GCM registration id and, when GCM already has one that the app
 * server has not recorded, sends it to the server on a separate thread. It also schedules a
 * repeating wake-up alarm for the package's DailyService and starts that service once right away.
 * The scope field lets the anonymous Runnable and the inner task reach the activity as a Context.
 */
package com.pelmevan.FeedMasterLibrary.Activities;

import static com.pelmevan.FeedMasterLibrary.Common.CommonUtilities.SENDER_ID;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.pelmevan.FeedMasterLibrary.InitialSetup;
import com.pelmevan.FeedMasterLibrary.MyActivity;
import com.pelmevan.FeedMasterLibrary.R;

public class SplashScreenActivity extends MyActivity {

	private static final String TAG = SplashScreenActivity.class.getName();
    
	/**
	 * Kept as a field so the background Runnable and the inner task can pass the activity where a
	 * Context is needed.
	 */
	private Context scope = this;
	/**
	 * Set only when GCM already holds an id but isRegisteredOnServer reports false; an empty id
	 * sends the flow to GCMRegistrar.register instead.
	 */
	private boolean registerOnServer = false;
	private String regId;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "creating activity " + SplashScreenActivity.class.getName());
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);
        // The task is kept in a field so onDestroy can cancel it.
        mWelcomeTask = new WelcomeTask();
        mWelcomeTask.execute();
        
        regId = GCMRegistrar.getRegistrationId(this);
        // GCMRegistrar reports "no registration yet" as an empty string, so only that case starts
        // a new GCM registration.
        if (regId.equals("")) {
        	Log.v(TAG, "Automatically registers application on startup.");
            GCMRegistrar.register(this, SENDER_ID);	
        } else {
        	Log.v(TAG, "Device is already registered on GCM, needs to check if it is registered on our server as well.");
        	if (!GCMRegistrar.isRegisteredOnServer(this)) {
            	registerOnServer = true;
        	}
        }

        // Only reached when GCM already holds an id but the app server was never told, so the
        // server registration runs here on a background thread.
        if(registerOnServer && regId != null)
        {
        	Log.v(TAG, "app is registred at server but has no regId");
        	new Thread(new Runnable() {
        		@Override
        		public void run() {
        			boolean registered = ServerUtilities.register(scope, regId);
        			// Registration with the app server failed, so unregister
        			// the device from GCM; it registers again on the next start.
        			if (!registered) {
        				Log.v(TAG, "Unregister");
        				GCMRegistrar.unregister(scope);
        			}
        		}
        	}).start();
        }
        
        //start daily service
        Log.v(TAG, "changing update interval from splashscreen");
	    try
	    {
		    // The service class is resolved by name under the running package, so each app built
		    // on this library must supply its own DailyService; if it doesn't, the catch below
		    // only prints the stack trace and no alarm is set.
		    Intent i = new Intent(this, Class.forName(getPackageName() + ".DailyService"));
		    PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, 0);
		    AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		    
		    //Load settings from preferences
		    SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
		    // The stored value must be a whole number of minutes written as a string, because it
		    // is parsed with Long.valueOf.
		    Long updateIntervalInMinutes = Long.valueOf(sharedPreferences.getString("pref_syncConnectionType", getString(R.string.pref_syncConnectionTypes_default)));
			
		    // Minutes are turned into milliseconds; for example "60" gives 60*60*1000 = 3,600,000
		    // ms. The first trigger is set to the current elapsed time, and the alarm wakes the
		    // device.
		    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), updateIntervalInMinutes*60*1000, pi);
			// Starts the service at once, without waiting for the alarm's first firing.
			startService(i);
	    }
	    catch(ClassNotFoundException e)
	    {
	    	e.printStackTrace();
	    }
    }
    
    private WelcomeTask mWelcomeTask;
    private class WelcomeTask extends AsyncTask<Void, Void, Void> {
        
    	  private Boolean isFirstRun() 
  		{
			  // Defaults to true, so an install with no stored value counts as a first run.
			  return PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).getBoolean(getString(R.string.prefkey_IsFirstRun), true);
  		}

  		@Override
          protected Void doInBackground(Void... params) {
			//first run of the app
  			if(isFirstRun())
  			{
  				Log.v(TAG, "This is the first time the app is running");
  				// commit() writes synchronously, which is acceptable here because this runs on the
  				// background thread.
  				PreferenceManager.getDefaultSharedPreferences(scope).edit().putBoolean("prefkey_IsFirstRun", false).commit();
  			}
  			// Runs after the first-run handling and before onPostExecute, so navigation waits for
  			// the upgrade checks.
  			InitialSetup.CheckUpgrades(SplashScreenActivity.this);

    		return null;
          }

          @Override
          protected void onPostExecute(Void result) {
  	    	Context context = SplashScreenActivity.this;
			//check with xml settings which view should be loaded right after splashscreen and display that first page
  	    	String startViewClassName = context.getString(R.string.view_after_loading);
  	    	// The start page is picked by a string resource: "postslist" opens FeedList, and any
  	    	// other value falls back to StartScreen.
  	    	if(startViewClassName.equals("postslist"))
  	    	{
  	    		Log.v(TAG, "going directly to postlist");
  	    		startActivity(new Intent(context, FeedList.class));
  	    	}
  	    	else
  	    	{
	  	    	Log.v(TAG, "going to " + StartScreen.class.getName());
	  	        startActivity(new Intent(context, StartScreen.class)); //default start output is start screen
  	    	}
	    	// Finishing removes the splash from the back stack, so pressing back from the next
	    	// screen does not return here.
	    	finish();
	    	super.onPostExecute(result);
          }
      }
 
    @Override
    protected void onDestroy() {
        if (mWelcomeTask != null) {
            // Once the task is cancelled, AsyncTask skips onPostExecute, so a destroyed splash
            // never starts the next screen or calls finish again.
            mWelcomeTask.cancel(true);
        }
        super.onDestroy();
    }

 	@Override
	public boolean useLogo() {
		return false;
	}

	@Override
	public boolean showHomeUp() {
		return false;
	}

	@Override
	public int getMenu() {
		return 0; //none
	}
}
