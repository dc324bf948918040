/*
 * Tests the article screen: HTML rendered into three web views, a view flipper that moves to the
 * newer or older post on a fling or swipe, read marking, share, up navigation, and the date order
 * behind GetNextId and GetPrevId. Each test starts from the stored feed, so index 0 of posts is
 * the newest and index 2 the oldest.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelmevan.FeedMasterLibrary.Activities.FeedList;
import com.pelmevan.FeedMasterLibrary.Activities.ShowDescription;
import com.pelmevan.FeedMasterLibrary.R;
import com.pelmevan.FeedMasterLibrary.RSS.Article;
import com.pelmevan.FeedMasterLibrary.RSS.RSSSync;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

public class ShowDescriptionTest extends AppTestCase {

	/** Newest first: the cat (10 Dec), the printer (8 Dec), the duck (6 Dec). */
	private List<Article> posts;

	@Before
	public void storeTheFeed() {
		// Syncs the served feed before each test and lists it, so posts holds the three stored
		// articles.
		RSSSync.InitialSync(app);
		posts = db().selectBlogs(false, 100);
	}

	private ShowDescription open(Article article) {
		return openArticle(article.getId());
	}

	/**
	 * Each of the three LinearLayouts wraps its WebView as child 0. Index 0 holds the opened
	 * article, 1 the newer one and 2 the older one, as the fling test reads them.
	 */
	private String page(ShowDescription screen, int webView) {
		int[] ids = {R.id.webview1, R.id.webview2, R.id.webview3};
		WebView view = (WebView) ((LinearLayout) screen.findViewById(ids[webView])).getChildAt(0);
		// The HTML last passed to loadDataWithBaseURL is the rendered page.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private int shown(ShowDescription screen) {
		return ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild();
	}

	private void fling(ShowDescription screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up events 10 ms apart along y = 300 make a fast horizontal gesture. When
		// fromX is greater than toX, it moves right to left.
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private boolean read(Article article) {
		return db().getPostById(article.getId()).isRead();
	}

	@Test
	public void opensTheArticleRenderedAndMarksItRead() {
		ShowDescription screen = open(posts.get(1));
		String html = page(screen, 0);
		// Spot checks of the template: text direction, colour, font, headline, body, the link to
		// the post, and the image width cap.
		for (String part : new String[] {"<html dir=\"ltr\">", "color: #222222;", "font-family: sans-serif",
				"<h1>Why the printer hates Mondays</h1>", "<p>A report from the office.</p>",
				"<a href=\"http://feeds.example/funny/posts/2\">Read more</a>", "max-width: 100%;"}) {
			assertTrue(part + " in " + html, html.contains(part));
		}
		// The date must appear formatted as dd MMM yyyy, HH:mm.
		assertTrue(html.contains(android.text.format.DateFormat.format("dd MMM yyyy, HH:mm", posts.get(1).getPubDate())));
		assertTrue(read(posts.get(1)));
		// Only the opened article is marked read, not a neighbour that is loaded into another
		// view.
		assertFalse(read(posts.get(0)));
	}

	@Test
	public void theFeedsHtmlRunsNoScriptsOrPlugins() {
		ShowDescription screen = open(posts.get(1));
		for (int id : new int[] {R.id.webview1, R.id.webview2, R.id.webview3}) {
			WebSettings settings = ((WebView) ((LinearLayout) screen.findViewById(id)).getChildAt(0)).getSettings();
			// All three views show the feed's HTML, so each of them must have JavaScript and
			// plugins turned off.
			assertFalse(settings.getJavaScriptEnabled());
			assertEquals(WebSettings.PluginState.OFF, settings.getPluginState());
		}
	}

	@Test
	public void flingsMoveToTheNewerAndOlderArticleUpToTheEnds() {
		ShowDescription screen = open(posts.get(1));
		assertTrue(page(screen, 1).contains("The cat who ran the meeting"));
		assertTrue(page(screen, 2).contains("A short history of the rubber duck"));

		// A right-to-left fling shows child 1, the newer post, and marks it read. A second one
		// changes nothing at the newest end.
		fling(screen, 500, 100);
		assertEquals(1, shown(screen));
		assertTrue(read(posts.get(0)));
		fling(screen, 500, 100);
		assertEquals("nothing newer", 1, shown(screen));

		// Two left-to-right flings end on child 2, the oldest post, which becomes read. One more
		// fling changes nothing at that end.
		fling(screen, 100, 500);
		fling(screen, 100, 500);
		assertEquals(2, shown(screen));
		assertTrue(read(posts.get(2)));
		fling(screen, 100, 500);
		assertEquals("nothing older", 2, shown(screen));
	}

	@Test
	public void aQuickSwipeOnTheWebViewShowsTheNewerArticle() {
		ShowDescription screen = open(posts.get(1));
		WebView view = (WebView) ((LinearLayout) screen.findViewById(R.id.webview1)).getChildAt(0);
		view.setClickable(true); // as the device's web view is
		long t = SystemClock.uptimeMillis();
		// A 200 px move within 100 ms, sent straight to the web view with no MOVE event, must
		// still count as a swipe to the newer article.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		assertEquals(1, shown(screen));
	}

	@Test
	public void shareSendsTheHeadlineAndLink() {
		ShowDescription screen = open(posts.get(1));
		// Share must open a chooser wrapping an ACTION_SEND, with the headline as the subject and
		// the link inside the text.
		click(screen, menu(screen), R.id.share);
		Intent chooser = nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Why the printer hates Mondays", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Read it here: http://feeds.example/funny/posts/2", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void upOpensTheList() {
		ShowDescription screen = open(posts.get(1));
		// The action bar's home item, delivered as an options-panel selection.
		screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		Intent list = nextActivity();
		assertEquals(FeedList.class.getName(), list.getComponent().getClassName());
		// CLEAR_TOP brings an existing list back instead of stacking a new one on top.
		assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void nextAndPreviousTakeStrictlyLaterAndEarlierDates() throws Exception {
		// A fourth post shares the printer's exact date. Next and previous must skip it, because
		// they take strictly later and earlier dates, and 0 means there is no such post.
		db().addOrUpdatePost("Same day as the printer", "d", "http://feeds.example/same", null, posts.get(1).getPubDate(), null);
		int cat = posts.get(0).getId(), printer = posts.get(1).getId(), duck = posts.get(2).getId();
		assertEquals(printer, db().GetNextId(duck));
		assertEquals(cat, db().GetNextId(printer));
		assertEquals(0, db().GetNextId(cat));
		assertEquals(duck, db().GetPrevId(printer));
		assertEquals(0, db().GetPrevId(duck));
	}
}
