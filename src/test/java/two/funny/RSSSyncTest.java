/*
 * Checks how the feed sync and the post store handle odd input: items that lack fields or dates, a
 * repeated link, a locale with other digits, and feeds that are unreachable or not RSS. Feeds are
 * served by the stub through serve(), and posts are read back through db().
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevan.FeedMasterLibrary.RSS.Article;
import com.pelmevan.FeedMasterLibrary.RSS.RSSSync;

import org.junit.Test;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSSyncTest extends AppTestCase {

	/**
	 * Finds a stored post by its title among the first 100 listed and reloads it by id with
	 * getPostById. Fails the test when no title matches.
	 */
	private Article stored(String title) {
		for (Article listed : db().selectBlogs(false, 100)) {
			if (listed.getTitle().equals(title)) {
				return db().getPostById(listed.getId());
			}
		}
		throw new AssertionError(title + " is not stored");
	}

	@Test
	public void datesAndMissingFields() throws Exception {
		// Three items: one with only a title, link and description; one with an unparseable
		// pubDate; and one with a category, an RFC 822 date and content:encoded in its own
		// namespace.
		serve(FeedListTest.FEED, "<rss version=\"2.0\"><channel><title>t</title>"
				+ "<item><title>Bare</title><link>http://feeds.example/b</link><description>only this</description></item>"
				+ "<item><title>Badly dated</title><link>http://feeds.example/c</link><description>d</description>"
				+ "<pubDate>yesterday</pubDate></item>"
				+ "<item><title>Full</title><link>http://feeds.example/f</link><description>short</description>"
				+ "<category>Jokes</category><pubDate>Sun, 06 Dec 2026 18:15:00 +0100</pubDate>"
				+ "<content:encoded xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">long</content:encoded></item>"
				+ "</channel></rss>");
		// One second of slack before the sync, so that a date stamped at sync time still passes
		// the >= checks for a missing or bad pubDate.
		long before = System.currentTimeMillis() - 1000;
		RSSSync.InitialSync(app);

		Article bare = stored("Bare");
		// A missing category falls back to "Uncategorized", and missing content:encoded falls back
		// to the description.
		assertEquals("Uncategorized", bare.getCategory());
		assertEquals("only this", bare.getEncodedContent());
		assertTrue(bare.getPubDate().getTime() >= before);
		assertTrue(stored("Badly dated").getPubDate().getTime() >= before);
		Article full = stored("Full");
		assertEquals("Jokes", full.getCategory());
		assertEquals("long", full.getEncodedContent());
		// The RFC 822 time must be read with its own +0100 offset to give this exact epoch value,
		// whatever the zone the test runs in.
		assertEquals(1796577300000L, full.getPubDate().getTime());
		assertEquals("http://feeds.example/f", full.getUrl().toString());
	}

	@Test
	public void addOrUpdatePostInsertsANewLinkAndUpdatesAKnownOne() {
		// The link is the key. True means a new row was inserted; false means the row with that
		// link was updated, which leaves one post carrying the second title.
		assertTrue(db().addOrUpdatePost("First", "d", "http://feeds.example/a", null, null, null));
		assertFalse(db().addOrUpdatePost("Second", "d", "http://feeds.example/a", "c", null, null));
		List<Article> all = db().selectBlogs(false, 100);
		assertEquals(1, all.size());
		assertEquals("Second", all.get(0).getTitle());
	}

	@Test
	public void anUpdateKeepsItsPlaceInTimeWhateverTheLocale() {
		Date older = new Date(1796577300000L);
		db().addOrUpdatePost("Older", "d", "http://feeds.example/a", null, older, null);
		// One hour after the older post, which makes it that post's next post by date.
		db().addOrUpdatePost("Newer", "d", "http://feeds.example/b", null, new Date(older.getTime() + 3600000), null);
		Locale plain = Locale.getDefault();
		// Under this locale, default number formatting can use non-Latin digits. The update made
		// here must still store a date that sorts the same, so Newer stays next after it.
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			db().addOrUpdatePost("Older, updated", "d", "http://feeds.example/a", null, older, null);
		} finally {
			// Restoring the locale in finally keeps it from leaking into later tests if the update
			// throws.
			Locale.setDefault(plain);
		}
		assertEquals(stored("Newer").getId().intValue(), db().GetNextId(stored("Older, updated").getId()));
	}

	@Test
	public void aFeedThatCantBeFetchedOrIsntRssLeavesTheStoredPosts() throws Exception {
		// The feed served before this test gives three posts, which is the baseline.
		RSSSync.ScheduleSync(app);
		assertEquals(3, db().countAlltems());

		// An HTML page, then JSON, then a deleted file that the stub answers with 404. None of
		// these syncs may remove posts or mark them read.
		serve(FeedListTest.FEED, "<html><body><item><title>not a feed</title></item></body></html>");
		RSSSync.ScheduleSync(app);
		serve(FeedListTest.FEED, "{\"not\": \"xml\"}");
		RSSSync.ScheduleSync(app);
		assertTrue(new File(data, FeedListTest.FEED).delete());
		RSSSync.ScheduleSync(app);
		assertEquals(3, db().countAlltems());
		assertEquals(3, db().countUnreadtems());
	}
}
