/*
 * Shows the start screen with a button that opens the feed list and an options menu that has an
 * About entry. During initView, an ad banner is added only when the stored "disableAds" setting is
 * false or missing. The banner's ad request uses the feed description, shortened to 200
 * characters, as its keyword.
 */
package com.pelmevan.FeedMasterLibrary.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.pelmevan.FeedMasterLibrary.AboutDialogBuilder;
import com.pelmevan.FeedMasterLibrary.Data.FeedMasterAPI;
import com.pelmevan.FeedMasterLibrary.MyActivity;
import com.pelmevan.FeedMasterLibrary.MyAdMob;
import com.pelmevan.FeedMasterLibrary.R;

public class StartScreen extends MyActivity {
	
	private static final String TAG = StartScreen.class.getName();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.v(TAG, "creating activity " + StartScreen.class.getName());
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView() {
    	setContentView(R.layout.start_screen);
    	
    	//determine if we want/need to setup ads
        final boolean disableAds = FeedMasterAPI.Instans(this).LoadSettings().getBoolean("disableAds", false);
        if(!disableAds)
            setupAds();
        
        Button next = (Button) findViewById(R.id.btnStartReading);
        next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.v(TAG, "Opening " + FeedList.class.getName());
		        // The click opens FeedList on top of this screen without finishing it, so back
		        // returns here.
		        Intent myIntent = new Intent(v.getContext(), FeedList.class);
		        startActivity(myIntent);
			}
		});
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		if(item.getItemId() == R.id.about)
		{
			try {
				AboutDialogBuilder.create(this).show();
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Could not create about menu", e);
			}
			// The About item counts as handled even when the dialog could not be built, which
			// keeps the event from reaching the superclass.
			returnValue = true;
		}
		else
		{
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
    
    
    /**
     * Adds an ad banner and requests an ad keyed on the feed description.
     */
    private void setupAds()
    {
    	Log.v(TAG, "setting up ads");
    	RelativeLayout layout = (RelativeLayout) findViewById(R.id.adContainer);
		MyAdMob adView = new MyAdMob(this);
		layout.addView(adView);
		
		String blogDescription = getString(R.string.feed_description);
		// For example, a 250-character description is cut to its first 200 characters, and a
		// shorter one is passed through unchanged.
		if(blogDescription.length() > 200) //keywords are capped at 200 characters
			blogDescription = blogDescription.substring(0, 200);
		
		AdRequest adRequest = new AdRequest();
		adRequest.addKeyword(blogDescription);
		
		// Marks the emulator as a test device, so requests made from an emulator are served as
		// test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		
		adView.loadAd(adRequest);
    }
    
    @Override
    protected void onDestroy() {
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
		return R.menu.start_menu;
	}
}
