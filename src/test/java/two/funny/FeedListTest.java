/*
 * Robolectric tests of the feed list screen, run against the stub server's RSS feed. Most tests
 * open FeedList, wait until the background sync has filled its adapter, then check titles and
 * order, read styling, menu actions, hide-read filtering and row taps. The titles are read
 * straight from the adapter's Article items. A row counts as bold when its paint fakes bold or its
 * typeface has the BOLD style bit.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevan.FeedMasterLibrary.Activities.FeedList;
import com.pelmevan.FeedMasterLibrary.Activities.ShowDescription;
import com.pelmevan.FeedMasterLibrary.Activities.StartScreen;
import com.pelmevan.FeedMasterLibrary.R;
import com.pelmevan.FeedMasterLibrary.RSS.Article;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import two.funny.host.Host;

public class FeedListTest extends AppTestCase {

	/**
	 * The feed's host and path under stubs/data, which serve and shipped resolve against the
	 * test's data folder.
	 */
	static final String FEED = "feeds.example/funny/rss";

	private FeedList open() {
		return launch(FeedList.class, new Intent(app, FeedList.class));
	}

	private ListView list(FeedList feedList) {
		return (ListView) feedList.findViewById(R.id.mainListView);
	}

	private List<String> titles(FeedList feedList) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list(feedList).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Article) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	static boolean bold(View row) {
		TextView title = (TextView) row.findViewById(R.id.contactname);
		Typeface typeface = title.getTypeface();
		return title.getPaint().isFakeBoldText() || (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0);
	}

	@Test
	public void startScreenButtonOpensTheList() {
		StartScreen start = launch(StartScreen.class, new Intent(app, StartScreen.class));
		start.findViewById(R.id.btnStartReading).performClick();
		assertEquals(FeedList.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void firstOpenSyncsAndListsNewestFirst() throws Exception {
		// A post dated before the feed's items and marked read, so it must sort last and render in
		// the read style.
		db().addOrUpdatePost("Old news", "<p>old</p>", "http://feeds.example/funny/posts/0", null,
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2026-11-01 10:00"), null);
		db().markAllAsRead();
		FeedList feedList = open();
		// Four rows means the first sync has stored the feed's three items beside the seeded post.
		Host.idleUntil(() -> list(feedList).getAdapter().getCount() == 4);

		assertEquals(List.of("The cat who ran the meeting", "Why the printer hates Mondays",
				"A short history of the rubber duck", "Old news"), titles(feedList));
		ListView lv = list(feedList);
		View unread = lv.getAdapter().getView(0, null, lv);
		View read = lv.getAdapter().getView(3, null, lv);
		assertTrue(bold(unread));
		assertFalse(bold(read));
		assertEquals(R.drawable.ic_item_new, shadowOf(((ImageView) unread.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_item_read, shadowOf(((ImageView) read.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// The expected text is the top item's RFC 822 pubDate, reformatted in the JVM's default
		// time zone as the list shows it.
		String date = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH).format(
				new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse("Thu, 10 Dec 2026 09:30:00 +0000"));
		assertEquals(date, ((TextView) unread.findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void laterOpenWithNothingStoredShowsTheEmptyView() {
		// With the first-sync flag cleared and nothing stored, the list opens empty and must show
		// its empty view.
		noRefreshPending();
		FeedList feedList = open();
		assertEquals(0, list(feedList).getAdapter().getCount());
		assertEquals(View.VISIBLE, feedList.findViewById(R.id.no_items_at_all).getVisibility());
	}

	@Test
	public void refreshShowsTheSpinnerThenTheNewItems() throws Exception {
		FeedList feedList = open();
		Host.idleUntil(() -> list(feedList).getAdapter().getCount() == 3);
		// String.replace rewrites every "<item>", so a copy of the "Fresh today" item with the
		// same link lands before each existing item. The expected list still holds it once, next
		// to the retitled duck post.
		serve(FEED, shipped(FEED)
				.replace("A short history of the rubber duck", "A longer history of the rubber duck")
				.replace("<item>", "<item><title>Fresh today</title><link>http://feeds.example/funny/posts/4</link>"
						+ "<description>new</description><pubDate>Fri, 11 Dec 2026 08:00:00 +0000</pubDate></item><item>"));
		Menu menu = menu(feedList);
		click(feedList, menu, R.id.menu_refresh);
		// Runs up to ten queued main-looper tasks until the refresh item gets its action view, so
		// the spinner is seen before the sync ends.
		for (int i = 0; i < 10 && menu.findItem(R.id.menu_refresh).getActionView() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertNotNull("spinner while syncing", menu.findItem(R.id.menu_refresh).getActionView());

		Host.idleUntil(() -> menu.findItem(R.id.menu_refresh).getActionView() == null);
		assertEquals(List.of("Fresh today", "The cat who ran the meeting", "Why the printer hates Mondays",
				"A longer history of the rubber duck"), titles(feedList));
	}

	@Test
	public void markAllAsReadThenReset() throws Exception {
		FeedList feedList = open();
		Host.idleUntil(() -> list(feedList).getAdapter().getCount() == 3);
		Menu menu = menu(feedList);

		// The adapter is read right after each click without idling, so marking read and reset
		// must update the list at once.
		click(feedList, menu, R.id.mark_all_as_read);
		ListAdapter adapter = list(feedList).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			assertTrue(((Article) adapter.getItem(i)).isRead());
		}
		click(feedList, menu, R.id.reset);
		assertEquals(0, list(feedList).getAdapter().getCount());
	}

	@Test
	public void hideReadListsOnlyUnreadItems() throws Exception {
		FeedList first = open();
		Host.idleUntil(() -> list(first).getAdapter().getCount() == 3);
		// Marks the newest row read in the database and turns on hide-read in the "settings" prefs
		// file. A freshly opened FeedList must then list only the two unread posts.
		db().updateIsReadFromId(((Article) list(first).getAdapter().getItem(0)).getId(), true);
		app.getSharedPreferences("settings", 0).edit()
				.putBoolean(app.getString(R.string.prefkey_hideread), true).commit();

		assertEquals(List.of("Why the printer hates Mondays", "A short history of the rubber duck"), titles(open()));
	}

	@Test
	public void tappingARowOpensThatArticle() throws Exception {
		FeedList feedList = open();
		Host.idleUntil(() -> list(feedList).getAdapter().getCount() == 3);
		ListView lv = list(feedList);
		// Clicks the second row. The started intent must carry that row's post id in a bundle
		// under EXTRA_INTENT.
		shadowOf(lv).performItemClick(1);

		Intent opened = nextActivity();
		assertEquals(ShowDescription.class.getName(), opened.getComponent().getClassName());
		assertEquals((int) ((Article) lv.getAdapter().getItem(1)).getId(),
				opened.getBundleExtra(Intent.EXTRA_INTENT).getInt("id"));
	}
}
