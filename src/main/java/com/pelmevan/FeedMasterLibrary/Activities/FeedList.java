/*
 * Shows up to 100 stored articles from DataHelper, optionally leaving out read ones, and opens a
 * tapped article in ShowDescription by passing its id in a Bundle under Intent.EXTRA_INTENT. On
 * create it sets up ads unless the disableAds setting is on, fills the list, and runs one
 * background sync if the shouldrefresh preference is set (default true), clearing that flag at
 * once. While the activity is resumed, a broadcast receiver reloads the list when the package's
 * SYNC_ARTICLES_COMPLETE action arrives. onResume registers that receiver and onPause unregisters
 * it, so the two must stay paired.
 */
package com.pelmevan.FeedMasterLibrary.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.pelmevan.FeedMasterLibrary.AboutDialogBuilder;
import com.pelmevan.FeedMasterLibrary.Data.DataHelper;
import com.pelmevan.FeedMasterLibrary.Data.FeedMasterAPI;
import com.pelmevan.FeedMasterLibrary.FeedAdapter;
import com.pelmevan.FeedMasterLibrary.MyActivity;
import com.pelmevan.FeedMasterLibrary.MyAdMob;
import com.pelmevan.FeedMasterLibrary.R;
import com.pelmevan.FeedMasterLibrary.RSS.Article;
import com.pelmevan.FeedMasterLibrary.RSS.RSSSync;

import java.util.ArrayList;
import java.util.List;

public class FeedList extends MyActivity {

    /**
     * Replaced on every reload by populateBlogList; the click listener indexes it by list
     * position, so it must hold the posts in the same order as the adapter.
     */
    private List<Article> Articles = null;

    private ListView lv;

    private DataHelper dh;

    String domain = "";

    private static final String TAG = FeedList.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "creating activity " + FeedList.class.getName());
        super.onCreate(savedInstanceState);
		// Needed before setupAds and populateBlogList, which both query it.
		dh = DataHelper.getDataHelper(getApplicationContext());

        setContentView(R.layout.activity_feedlist); // Feedlist

        // Defaults to false, so ads are shown unless the setting is stored as true.
        boolean disableAds = FeedMasterAPI.Instans(this).LoadSettings().getBoolean("disableAds", false);

        if (!disableAds) {
            setupAds();
        }


        lv = (ListView) findViewById(R.id.mainListView);

        // Must run after lv is assigned, because populateBlogList calls lv.setAdapter.
        populateBlogList();

        lv.setOnItemClickListener(listlistener);

        // Sync once when a refresh is pending, otherwise show the empty view
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getString(R.string.prefkey_shouldrefresh), true)) {
            Log.v(TAG,"prefkey_shouldrefresh is true");
            // The flag is cleared right after the task starts, not when it finishes, so a later
            // onCreate skips the sync even if this one is cut short; a missing key counts as true,
            // so the first launch always syncs.
            new SyncNowTask().execute();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.prefkey_shouldrefresh), false).commit();
        }
        else {
            // Set only when no sync runs; during a sync SyncNowTask sets it once the list is
            // rebuilt.
            lv.setEmptyView(findViewById(R.id.no_items_at_all));
        }
    }


    /**
     * Runs RSSSync.InitialSync off the UI thread. The empty view is removed first so the "no
     * items" placeholder does not flash while the list is still empty, then restored after the
     * list is repopulated on the UI thread.
     */
    private class SyncNowTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            lv.setEmptyView(null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            RSSSync.InitialSync(FeedList.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            populateBlogList();
            lv.setEmptyView(findViewById(R.id.no_items_at_all));
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up database changes made elsewhere, such as articles
        // marked read while viewing them.
        refresh_listview();
        IntentFilter filter = new IntentFilter();
        // Both actions are registered, but onReceive only acts on SYNC_ARTICLES_COMPLETE;
        // SYNC_ARTICLES arrives and is ignored.
        filter.addAction(getPackageName() + ".SYNC_ARTICLES");
        filter.addAction(getPackageName() + ".SYNC_ARTICLES_COMPLETE");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is why this relies on the matching call in onResume.
        unregisterReceiver(refreshReceiver);
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getPackageName() + ".SYNC_ARTICLES_COMPLETE")) {
                Log.v(TAG, "received SYNC_ARTICLES_COMPLETE_INTENT");
                refresh_listview();
            }
        }

    };

    private void setupAds() {
        Log.v(TAG, "Setup ads");
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);

        MyAdMob adView = new MyAdMob(this);

        if (adContainer != null) {

            adContainer.addView(adView);
            int latestId = dh.GetLatestId();
            String keywords;
            // An id of 0 or less is taken as an empty database, and the feed description string is
            // used as ad keywords instead.
            if (latestId > 0) { // Make sure database is not empty
                keywords = dh.getKeywordsOfId(latestId);
            } else
                keywords = getString(R.string.feed_description);

            // Keywords are capped at 200 characters; a 350-character string keeps only its first
            // 200.
            if (keywords.length() > 200) {
                keywords = keywords.substring(0, 200);
            }
            AdRequest request = new AdRequest();
            request.addKeyword(keywords);
            request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator

            adView.loadAd(request);

        } else {
            // Reached when the layout has no adContainer; the ad view is created but never
            // attached or loaded.
            Toast.makeText(this, "adContainer is gone!?", Toast.LENGTH_SHORT)
                    .show();
        }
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
        return R.menu.feedlist_menu;
    }

    private void populateBlogList() {
        Log.v(TAG, "populating bloglist");
        Articles = new ArrayList<Article>();

        // The adapter is built on a fresh empty list; Articles is then pointed at the query result
        // and each post is added to the adapter one by one.
        FeedAdapter feed_adapter = new FeedAdapter(this, R.layout.premble_entry, Articles);

        // Set the listview to use the adapter
        lv.setAdapter(feed_adapter);

        // Gets sharedPreferences from "settings"
        final SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Read from the private "settings" file, not the default preferences used for
        // shouldrefresh.
        Boolean hideRead = settings.getBoolean(getString(R.string.prefkey_hideread), false);

        // gets the blogs from selectBlogs
        Articles = dh.selectBlogs(hideRead, 100);

        // A null or empty result leaves the adapter empty, so the empty view (when set) is shown.
        if (Articles != null && Articles.size() > 0) {
            feed_adapter.notifyDataSetChanged();
            // Posts are added in the order of Articles, so a clicked position indexes the same
            // post in both.
            for (Article blogPost : Articles)
                feed_adapter.add(blogPost);
        }
        feed_adapter.notifyDataSetChanged();
    }

    /** Handle when menu item is clicked **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.reset) {
            // Deletes every stored article, then rebuilds the list, which is now empty.
            dh.deleteAllBlogs();
            refresh_listview();
            handled = true;
        } else if (item.getItemId() == R.id.mark_all_as_read) {
            dh.markAllAsRead();
            refresh_listview();
            handled = true;
        } else if (item.getItemId() == R.id.about) {
            try {
                AboutDialogBuilder.create(this).show();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Could not create about menu", e);
            }
            // Counted as handled even when the about dialog could not be built and only an error
            // was logged.
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Rebuilds the adapter from scratch each time instead of updating the existing one.
     */
    private void refresh_listview() {
        populateBlogList();
    }

    private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The row is styled as read right away (read icon, normal typeface); the database is
            // marked read by ShowDescription, and the list is rebuilt on return. Either view may
            // be missing from the row, hence the null checks.
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.contactname);

            if (icon != null)
                icon.setImageResource(R.drawable.ic_item_read);
            if (name != null)
                name.setTypeface(null, Typeface.NORMAL);

            Intent itemintent = new Intent(getApplicationContext(), com.pelmevan.FeedMasterLibrary.Activities.ShowDescription.class);
            Bundle b = new Bundle();

            b.putInt("id", Articles.get(position).getId());

            // ShowDescription reads this with getBundleExtra(Intent.EXTRA_INTENT) and the key
            // "id".
            itemintent.putExtra(Intent.EXTRA_INTENT, b); // Pass the id to the next Intent

            startActivity(itemintent);
        }
    };

}
