package com.pelmevan.FeedMasterLibrary.RSS;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.pelmevan.FeedMasterLibrary.Data.DataHelper;
import com.pelmevan.FeedMasterLibrary.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads the app's RSS 2.0 feed (the string resource feed_url) and stores its items.
 */
public class RSSSync {

	private static final String TAG = RSSSync.class.getName();

	/** The first sync, when the feed list opens for the first time. */
	public static void InitialSync(Context ctx) {
		// The first sync does the same download and store as the scheduled one.
		ScheduleSync(ctx);
	}

	/**
	 * The background sync. The whole feed is read before anything is stored, so a download or
	 * parse failure is logged and leaves the stored posts as they are.
	 */
	public static void ScheduleSync(Context ctx) {
		List<Map<String, String>> items;
		try {
			// Blocks on the network on the calling thread, so callers run it off the main thread.
			InputStream in = new URL(ctx.getString(R.string.feed_url)).openStream();
			try {
				items = parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "could not sync the feed", e);
			return;
		}
		DataHelper dh = DataHelper.getDataHelper(ctx.getApplicationContext());
		// Any field missing from an item is passed as null.
		for (Map<String, String> item : items) {
			dh.addOrUpdatePost(item.get("title"), item.get("description"), item.get("link"),
					item.get("category"), parseDate(item.get("pubDate")), item.get("content:encoded"));
		}
	}

	/** The items of an RSS 2.0 document, each its child elements' texts by name. */
	static List<Map<String, String>> parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Without namespaces an element keeps its prefix, as in "content:encoded".
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		// Skips the prolog to the root element; require fails the whole parse unless that element
		// is rss.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "rss");
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> item = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
				item = new HashMap<String, String>();
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				items.add(item);
				item = null;
			} else if (event == XmlPullParser.START_TAG && item != null && parser.getDepth() == 4) {
				// If a child name repeats, the last value wins. nextText leaves the parser on the
				// end tag, so the loop continues after it.
				item.put(parser.getName(), parser.nextText().trim());
			}
		}
		return items;
	}

	/** An RFC 822 date as RSS writes it, or null when there is none or it does not parse. */
	static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Locale.ENGLISH lets day and month names parse under any device locale, e.g. "Thu, 10
			// Dec 2026 09:30:00 +0000".
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(text);
		} catch (ParseException e) {
			Log.w(TAG, "bad date " + text);
			return null;
		}
	}
}
