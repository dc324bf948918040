/*
 * Holds one stored post's fields behind plain getters and setters. Only the publication date is
 * converted, parsed from its stored text, and a new post starts unread.
 */
package com.pelmevan.FeedMasterLibrary.RSS;

import android.util.Log;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored post, as DataHelper reads it back for the screens.
 */
public class Article {

	private static final String TAG = Article.class.getName();

	private Integer id;
	private String title;
	private String description;
	private URL url;
	private String category;
	private Date pubDate;
	private String encodedContent;
	/**
	 * Starts as false, so a post built without setIsRead reads as unread. The wrapper type still
	 * accepts null from a caller.
	 */
	private Boolean isRead = false;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * Takes the date as DataHelper stores it, "yyyy-MM-dd HH:mm:ss"; text that does not parse
	 * leaves the date unset.
	 */
	public void setPubDate(String pubDate) {
		try {
			// Locale.ENGLISH makes parsing independent of the device language. For example,
			// "2026-12-10 09:30:00" becomes that time in the default time zone.
			this.pubDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(pubDate);
		} catch (ParseException e) {
			// A failed parse keeps whatever date was set before, which is null on a new Article.
			Log.e(TAG, "bad date " + pubDate, e);
		}
	}

	public String getEncodedContent() {
		return encodedContent;
	}

	public void setEncodedContent(String encodedContent) {
		this.encodedContent = encodedContent;
	}

	public Boolean isRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
}
