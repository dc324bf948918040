/*
 * Base activity that sets up the action bar from the AbSettings hooks, which subclasses override;
 * the defaults here give no logo, no home-up and no menu. It routes shared menu items: home
 * returns to FeedList, refresh broadcasts the sync action and settings opens PreferencesActivity.
 * When the menu has a refresh item, a receiver for the sync start and complete broadcasts swaps
 * that item to a progress view and back. The receiver is registered in onCreateOptionsMenu and
 * onPostResume and unregistered in onPause.
 */
package com.pelmevan.FeedMasterLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelmevan.FeedMasterLibrary.Activities.FeedList;
import com.pelmevan.FeedMasterLibrary.Activities.PreferencesActivity;
import com.pelmevan.FeedMasterLibrary.Activities.TrackedActivity;

public abstract class MyActivity extends TrackedActivity implements AbSettings{

	public  ActionBar ab;
	private MenuItem refresh;

	public MyApp getMyApp() {
		return (MyApp) getApplicationContext();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// Subclass overrides of showHomeUp and useLogo take effect here.
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(showHomeUp());
		ab.setDisplayUseLogoEnabled(useLogo());
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ad_action_bar_gradient_bak));
		showStandardNav();
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// A menu id of 0 or less clears the menu, so refresh stays null and no receiver is
		// registered.
		if(this.getMenu() > 0)
		{
			getSupportMenuInflater().inflate(this.getMenu(), menu);
		}
		else { menu.clear(); }
		
		refresh = menu.findItem(R.id.menu_refresh);
		
		// Registration depends on the refresh item existing because the receiver calls methods on
		// refresh.
		if (refresh != null) {

			IntentFilter ifilter = new IntentFilter(); 
			ifilter.addAction(getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_INTENT);
			ifilter.addAction(getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_COMPLETE_INTENT);
	        registerReceiver(refreshReceiver, ifilter); 
		}
		
		return super.onCreateOptionsMenu(menu);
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
		return 0;
	}

	/**
	 * Receivers registered this way run on the main thread, so they can change the menu item's
	 * view directly; the start action shows the progress layout and the complete action removes
	 * it.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() { 
						public void onReceive(Context context, Intent intent) { 
						         if (intent.getAction().equals(context.getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_INTENT)) { 
						    		        refresh.setActionView(R.layout.indeterminate_progress_action);
						         } 
						         if (intent.getAction().equals(context.getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_COMPLETE_INTENT)) { 
								        refresh.setActionView(null);
						         } 
						         
						    } 
	};
	
	@Override
	protected void onPostResume() {
		// refresh stays null until the menu has been created, so this step registers only on
		// resumes after that.
		if (refresh != null) {
			IntentFilter ifilter = new IntentFilter(); 
			ifilter.addAction(getApplicationContext().getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_INTENT);
			ifilter.addAction(getApplicationContext().getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_COMPLETE_INTENT);
	        registerReceiver(refreshReceiver, ifilter);
		}

		super.onPostResume();
	}
	
	@Override
	protected void onPause() {
		// Uses the same null check as registration so each unregister matches a registration.
		if (refresh != null) {
	        unregisterReceiver(refreshReceiver); 
		}

		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == android.R.id.home)
		{
        	Intent i = new Intent(this, FeedList.class);
        	// CLEAR_TOP finishes activities above an existing FeedList instead of stacking another
        	// one.
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	this.startActivity(i);
        	return true;
		}

		if(item.getItemId() == R.id.menu_refresh) { 
	        Intent i = new Intent();
	        // FeedSyncReceiver listens for this action, and refreshReceiver also receives it and
	        // shows the progress view.
	        i.setAction(getApplicationContext().getPackageName() + FeedSyncReceiver.SYNC_ARTICLES_INTENT);
	        this.sendBroadcast(i);
	        return true;
		}
		
		if(item.getItemId() == R.id.settings) { 
			Intent i = new Intent(this, PreferencesActivity.class);
			 // Passes the settings XML resource id under the "xml" extra for PreferencesActivity.
			 i.putExtra("xml", R.xml.settings);
	        this.startActivity(i);
	        return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each navigation switch acts only when the mode differs; the title is hidden for tab and list
	 * modes and shown for standard mode.
	 */
	public void showTabsNav() {
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			ab.setDisplayShowTitleEnabled(false);
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}

	public void showStandardNav() {
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
			ab.setDisplayShowTitleEnabled(true);
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	public void showDropDownNav() {
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
			ab.setDisplayShowTitleEnabled(false);
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}
	}
}
