/*
 * Robolectric tests of the live settings that InitialSetup.CheckUpgrades fetches from the stub
 * server into the "feed.nu" prefs file. They also test how MyAdMob and the screens use those
 * settings for banners, and the update notice. Each fetch postpones the next one by an hour
 * through prefkey_postphone in the default prefs. Tests remove that key to force another fetch.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.pelmevan.FeedMasterLibrary.Activities.FeedList;
import com.pelmevan.FeedMasterLibrary.Activities.StartScreen;
import com.pelmevan.FeedMasterLibrary.Activities.UpdateActivity;
import com.pelmevan.FeedMasterLibrary.InitialSetup;
import com.pelmevan.FeedMasterLibrary.MyAdMob;
import com.pelmevan.FeedMasterLibrary.R;

import org.junit.Test;

public class LiveSettingsTest extends AppTestCase {

	/**
	 * The stub server answers the settings request from this host and path. The app asks for the
	 * directory URL over https.
	 */
	static final String LIVE = "api.newsservice.example/api/android/live/two.funny/index";

	private SharedPreferences live() {
		return app.getSharedPreferences("feed.nu", 0);
	}

	private void postponeEnded() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("prefkey_postphone").commit();
	}

	private AdView banner(Activity screen) {
		RelativeLayout container = (RelativeLayout) screen.findViewById(R.id.adContainer);
		// Null when the screen added no banner, which lets the disabled-ads test assert its
		// absence.
		return container.getChildCount() == 0 ? null : (AdView) container.getChildAt(0);
	}

	@Test
	public void settingsAreFetchedAtMostOnceAnHourAndWhatTheyLackIsRemoved() throws Exception {
		InitialSetup.CheckUpgrades(app);
		assertEquals("ca-app-pub-0000000000000000/2222222222", live().getString("feedAdmobCode", null));
		assertEquals("ca-app-pub-0000000000000000/1111111111", live().getString("clientAdmobCode", null));
		assertEquals(33f, live().getFloat("credsRatio", 0), 0);
		assertEquals(1, live().getInt("availableVersionCode", 0));
		int postpone = PreferenceManager.getDefaultSharedPreferences(app).getInt("prefkey_postphone", 0);
		// The stored value is in seconds: now divided by 1000, plus 3600, give or take five
		// seconds.
		assertTrue(Math.abs(postpone - (System.currentTimeMillis() / 1000 + 3600)) < 5);

		// This payload has adsDisabled, an empty clientAdmobCode and an unknown key. Once the
		// postpone ends, every key it lacks is removed, and the empty code is removed with them.
		serve(LIVE, "{\"statusCode\": 200, \"payload\": {\"clientAdmobCode\": \"\", \"adsDisabled\": true, \"extra\": 1}}");
		InitialSetup.CheckUpgrades(app);
		assertTrue("postponed", live().contains("feedAdmobCode"));

		postponeEnded();
		InitialSetup.CheckUpgrades(app);
		assertTrue(live().getBoolean("disableAds", false));
		for (String gone : new String[] {"feedAdmobCode", "clientAdmobCode", "credsRatio", "availableVersionCode", "availableVersionName"}) {
			assertFalse(gone, live().contains(gone));
		}
	}

	@Test
	public void settingsComeOverHttps() throws Exception {
		InitialSetup.CheckUpgrades(app);
		// The proxy selector in AppTestCase records exactly one opened URL, and it uses https.
		assertEquals(java.util.List.of("https://api.newsservice.example/api/android/live/two.funny/"), requests);
		assertEquals("ca-app-pub-0000000000000000/2222222222", live().getString("feedAdmobCode", null));
	}

	@Test
	public void aServerThatDoesntAnswerLeavesTheSettings() throws Exception {
		InitialSetup.CheckUpgrades(app);
		postponeEnded();
		// Neither a 500 answer without payload nor, after server.close(), a refused connection may
		// erase what the first fetch stored.
		serve(LIVE, "{\"statusCode\": 500, \"message\": \"no payload\"}");
		InitialSetup.CheckUpgrades(app);
		postponeEnded();
		server.close();
		InitialSetup.CheckUpgrades(app);
		assertEquals("ca-app-pub-0000000000000000/2222222222", live().getString("feedAdmobCode", null));
	}

	@Test
	public void adUnitIdBranches() {
		Activity screen = launch(StartScreen.class, new Intent(app, StartScreen.class));
		// With no codes stored the result is null. An empty feed code counts as absent, so the
		// client code is used next.
		assertNull(MyAdMob.getAdUnitId(screen));
		live().edit().putString("clientAdmobCode", "client").putString("feedAdmobCode", "").commit();
		assertEquals("client", MyAdMob.getAdUnitId(screen));
		live().edit().remove("clientAdmobCode").putString("feedAdmobCode", "feed").commit();
		assertEquals("feed", MyAdMob.getAdUnitId(screen));
		// With both codes present, credsRatio chooses between them: at 100 the feed code wins, at
		// 0.5 the client code.
		live().edit().putString("clientAdmobCode", "client").putFloat("credsRatio", 100).commit();
		assertEquals("feed", MyAdMob.getAdUnitId(screen));
		live().edit().putFloat("credsRatio", 0.5f).commit();
		assertEquals("client", MyAdMob.getAdUnitId(screen));
	}

	@Test
	public void bannersAreKeyedOnWhatTheScreenShows() throws Exception {
		InitialSetup.CheckUpgrades(app);
		AdView start = banner(launch(StartScreen.class, new Intent(app, StartScreen.class)));
		assertTrue(start.getAdUnitId().startsWith("ca-app-pub-0000000000000000/"));
		assertTrue(start.getRequest().getKeywords().contains(app.getString(R.string.feed_description)));

		db().addOrUpdatePost("Older", "<b>old</b>", "http://feeds.example/o", null, new java.util.Date(1000000000000L), null);
		String longText = "<p>" + "ha ".repeat(100) + "</p>";
		db().addOrUpdatePost("Newest", longText, "http://feeds.example/n", null, null, null);
		noRefreshPending();
		// The feed list's keyword is the newest post's title, a space, then its description
		// without tags, cut to 200 characters. "Newest " plus 100 copies of "ha " is 307
		// characters before the cut.
		String keywords = ("Newest " + "ha ".repeat(100)).substring(0, 200);
		assertEquals(keywords, banner(launch(FeedList.class, new Intent(app, FeedList.class))).getRequest().getKeywords().iterator().next());

		// The post before the latest is "Older", so its article banner is keyed on "Older old",
		// its title and its untagged description.
		AdView article = banner(openArticle(db().GetPrevId(db().GetLatestId())));
		assertTrue(article.getRequest().getKeywords().contains("Older old"));
	}

	@Test
	public void withAdsDisabledNoScreenAddsABanner() throws Exception {
		live().edit().putBoolean("disableAds", true).commit();
		db().addOrUpdatePost("One", "d", "http://feeds.example/1", null, null, null);
		assertNull(banner(launch(StartScreen.class, new Intent(app, StartScreen.class))));
		assertNull(banner(launch(FeedList.class, new Intent(app, FeedList.class))));
		assertNull(banner(openArticle(db().GetLatestId())));
	}

	@Test
	public void aNewerVersionPostsTheUpdateNotice() throws Exception {
		serve(LIVE, "{\"payload\": {\"availableVersionCode\": 2, \"availableVersionName\": \"2.0\"}}");
		InitialSetup.CheckUpgrades(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Served version code 2 is above the installed 1, so notification 120 must announce it and
		// open UpdateActivity with the download URL in its url extra.
		Notification notice = shadowOf(nm).getNotification(120);
		assertEquals("You have version 1.0; version 2.0 is available. Tap to update.",
				shadowOf(notice).getContentText().toString());
		Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("http://api.newsservice.example/api/android/two.funny/getlatest/", opens.getStringExtra("url"));
	}
}
