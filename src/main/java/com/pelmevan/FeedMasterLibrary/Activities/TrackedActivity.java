package com.pelmevan.FeedMasterLibrary.Activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The base of every screen: an ActionBarSherlock activity with support fragments.
 */
public abstract class TrackedActivity extends SherlockFragmentActivity {
}
