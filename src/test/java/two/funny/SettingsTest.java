/*
 * Exercises the settings screen, the boot receiver, the daily sync service and the About dialog. A
 * settings change must be written to the "settings" preferences and re-arm the sync, which
 * assertSyncArmed checks. List clicks and dialog choices go through Robolectric shadows, with the
 * main looper idled so that dialogs appear and their listeners run.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevan.FeedMasterLibrary.Activities.FeedList;
import com.pelmevan.FeedMasterLibrary.Activities.PreferencesActivity;
import com.pelmevan.FeedMasterLibrary.Activities.StartScreen;
import com.pelmevan.FeedMasterLibrary.R;
import com.pelmevan.FeedMasterLibrary.StartupIntentReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import two.funny.host.Host;

public class SettingsTest extends AppTestCase {

	/**
	 * The preference list sits in the fragment placed in android.R.id.content, and its ListView
	 * has the standard android.R.id.list id.
	 */
	private ListView settingsList(PreferencesActivity settings) {
		return (ListView) settings.getSupportFragmentManager()
				.findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
	}

	/** Opens the sync interval's dialog and picks its third choice, 180 minutes. */
	private void chooseTheThirdInterval(ListView list) {
		// Row 0 is the sync interval. Idling lets the dialog show before getLatestAlertDialog
		// reads it, and idling again lets the choice's listener run.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsStoreTheChoicesAndReArmTheSync() throws Exception {
		FeedList feedList = launch(FeedList.class, new Intent(app, FeedList.class));
		// Opening settings from the list's menu must start PreferencesActivity with the settings
		// XML as its "xml" extra.
		click(feedList, menu(feedList), R.id.settings);
		Intent opened = nextActivity();
		assertEquals(R.xml.settings, opened.getIntExtra("xml", 0));
		// Clears the services started so far, so that only what the settings screen starts is
		// counted.
		shadowOf(app).clearStartedServices();
		ListView list = settingsList(launch(PreferencesActivity.class, opened));

		// Row 1 is hide-read; one click turns it on from its false default.
		shadowOf(list).performItemClick(1);
		assertTrue(app.getSharedPreferences("settings", 0).getBoolean("prefkey_hideread", false));
		chooseTheThirdInterval(list);
		assertEquals("180", app.getSharedPreferences("settings", 0).getString("pref_syncConnectionType", null));
		assertSyncArmed(180);
	}

	@Test
	public void aLeftSettingsScreenDoesntHearALaterOnesChange() {
		Intent opened = new Intent(app, PreferencesActivity.class).putExtra("xml", R.xml.settings);
		// A first settings screen runs its whole lifecycle up to destroy before a second one
		// changes the interval. The sync must still come out armed at 180.
		Robolectric.buildActivity(PreferencesActivity.class, opened).setup().pause().stop().destroy();
		chooseTheThirdInterval(settingsList(launch(PreferencesActivity.class, opened)));
		assertSyncArmed(180);
	}

	@Test
	public void bootArmsTheSyncFromTheStoredInterval() {
		app.getSharedPreferences("settings", 0).edit().putString("pref_syncConnectionType", "720").commit();
		// A time-changed broadcast must start no service.
		new StartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertNull(shadowOf(app).getNextStartedService());

		// Boot arms the sync from the stored 720 rather than from any default.
		new StartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertSyncArmed(720);
	}

	@Test
	public void theDailyServiceSyncsAndTheOpenListShowsTheNewItems() throws Exception {
		noRefreshPending();
		FeedList feedList = launch(FeedList.class, new Intent(app, FeedList.class));
		ListView list = (ListView) feedList.findViewById(R.id.mainListView);
		assertEquals(0, list.getAdapter().getCount());

		app.startService(new Intent(app, DailyService.class));
		// Exactly one service, the daily one, is started and run. The list already open must then
		// show the three synced items without being reopened.
		assertEquals(1, Host.runStartedServices());
		Host.idleUntil(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void aboutShowsTitleVersionTextAndCredits() {
		StartScreen start = launch(StartScreen.class, new Intent(app, StartScreen.class));
		click(start, menu(start), R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About Two Funny", shadowOf(about).getTitle().toString());
		// The About text joins the version, the about text and the feed credit with blank lines
		// between them.
		assertEquals("Version 1.0\n\n" + app.getString(R.string.about_text) + "\n\n" + app.getString(R.string.about_feed),
				((TextView) shadowOf(about).getView()).getText().toString());
	}
}
