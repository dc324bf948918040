/*
 * Stores feed posts in one SQLite table and reads them back as Article objects. The first
 * getDataHelper call makes a shared instance, which opens a writable database through OpenHelper;
 * OpenHelper creates the table on first use and rebuilds it when the version changes. Writes go
 * through addOrUpdatePost, which uses the link to choose between the precompiled insert and update
 * statements. Reads cover single posts, newest-first lists, read flags, counts, and next/previous
 * navigation by pubdate. Dates are stored as yyyy-MM-dd HH:mm:ss text, so sorting those strings
 * gives date order.
 */
package com.pelmevan.FeedMasterLibrary.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelmevan.FeedMasterLibrary.Data.Post.Posts;
import com.pelmevan.FeedMasterLibrary.RSS.Article;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Simple helper for BlogPost database
 */
public class DataHelper {

	private static final String DATABASE_NAME = "blogdb.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "posts";

	private SQLiteDatabase db;

	private SQLiteStatement insertNewBlogStmt;
	/**
	 * Set by the first getDataHelper call. Later calls return it and ignore their own context.
	 */
	private static DataHelper dataHelper;

	private static final String InsertNewBlog = "insert into " + TABLE_NAME
			+ "(title," + "description," + "link," + "category," + "pubdate,"
			+ "fullContent) values (?,?,?,?,?,?)";

	/**
	 * Rows are matched by link: every row with that link gets the new values, and the link itself
	 * never changes.
	 */
	private static final String updateBlog = "update " + TABLE_NAME
			+ " set title = ?, description = ?, category = ?, pubdate = ?, fullContent = ? where link=?";
	private SQLiteStatement updateBlogStmt;

	private static final String TAG = DataHelper.class.getName();

	/**
	 * Returns the shared helper, creating it on first use
	 * 
	 * @param context
	 *            the app context
	 */
	public static DataHelper getDataHelper(Context context) {
		if (dataHelper == null)
			dataHelper = new DataHelper(context);
		return dataHelper;

	}

	/**
	 * Opens the database and compiles the insert and update statements
	 * 
	 * @param context
	 *            the app context
	 */
	public DataHelper(Context context) {
		OpenHelper openHelper = new OpenHelper(context);
		// Opening the database runs OpenHelper.onCreate on a fresh install, so the posts table
		// exists before the statements below are compiled against it.
		db = openHelper.getWritableDatabase();
		this.insertNewBlogStmt = db.compileStatement(InsertNewBlog);
		this.updateBlogStmt = db.compileStatement(updateBlog);

	}

	/**
	 * Update a blog post
	 * 
	 * @param title
	 *            the post title
	 * @param description
	 *            the post description
	 * @param category
	 *            the post category
	 * @param pubdate
	 *            the post publish date
	 * @param fullcontent
	 *            the full post content
	 * @param link
	 *            the post link on the internets
	 */
	public void updateBlog(String title, String description, String category,
			Date pubdate, String fullcontent, String link) {
		// The pattern is zero-padded with the largest unit first, so stored strings sort in date
		// order. GetNextId and GetPrevId rely on that order.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		this.updateBlogStmt.bindString(1, title);
		this.updateBlogStmt.bindString(2, description);
		// A null category is stored as "Uncategorized", here and in the insert.
		this.updateBlogStmt.bindString(3, (category != null) ? category
				: "Uncategorized");
		if (pubdate != null)
			this.updateBlogStmt.bindString(4, dateFormat.format(pubdate));
		this.updateBlogStmt.bindString(5, fullcontent);
		this.updateBlogStmt.bindString(6, link);
		this.updateBlogStmt.execute();

	}

	/**
	 * Insert a blog post
	 * 
	 * @param title
	 *            the post title
	 * @param description
	 *            the post description
	 * @param link
	 *            the post link on the internets
	 * @param category
	 *            the post category
	 * @param pubdate
	 *            the post publish date
	 * @param fullcontent
	 *            the full post content
	 * @return the id of the inserted blog post
	 */
	public long insertNewBlog(String title, String description, String link,
			String category, Date pubdate, String fullcontent) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		this.insertNewBlogStmt.bindString(1, title);
		this.insertNewBlogStmt.bindString(2, description);
		this.insertNewBlogStmt.bindString(3, link);
		this.insertNewBlogStmt.bindString(4, (category != null) ? category
				: "Uncategorized");
		// pubdate must not be null, because formatting null throws; addOrUpdatePost puts in the
		// current time first.
		this.insertNewBlogStmt.bindString(5, dateFormat.format(pubdate));
		this.insertNewBlogStmt.bindString(6, fullcontent);
		// Returns the new row's id from the AUTOINCREMENT _id column.
		return this.insertNewBlogStmt.executeInsert();
	}

	/**
	 * Delete all the posts in the database
	 */
	public void deleteAllBlogs() {
		// Removes every row but keeps the table, so the AUTOINCREMENT counter is not reset and new
		// ids do not restart at 1.
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * The link decides whether a post is new. Returns true when the link was absent and an insert
	 * was attempted, even if that insert threw and was only logged. Returns false for an existing
	 * link, and update failures are only logged.
	 */
	public Boolean addOrUpdatePost(String title, String description,
			String link, String category, Date pubdate, String fullContent) {

		// A missing date becomes now, and missing full content falls back to the description.
		if(pubdate == null)
			pubdate = new Date();
		if(fullContent == null)
			fullContent = description;
		
		Boolean lRetVal;
		Boolean postExists = this.isPostInDB(link);
		if (postExists) {
			lRetVal = false;
			try {
				updateBlog(title, description, category, pubdate, fullContent, link);
			} catch (Exception ex) {
				Log.e(TAG, "could not update the post " + link, ex);
			}
		} else {

			try {
				insertNewBlog(title, description, link, category, pubdate, fullContent);
			} catch (Exception ex) {
				Log.e("FeedMasterLibrary", ex.getMessage());
			}

			lRetVal = true;
		}
		return lRetVal;
	}

	/**
	 * Sets read on every row. The Boolean is stored as 1, which the read > 0 checks count as read
	 * and the read='0' filters exclude.
	 */
	public void markAllAsRead() {
		ContentValues iValues = new ContentValues();

		iValues.put(Posts.READ, true);

		db.update(TABLE_NAME, iValues, null, null);

	}

	/**
	 * Marks one post by _id as read or unread. No row changes if the id is absent.
	 */
	public void updateIsReadFromId(Integer itemId, Boolean isRead) {
		ContentValues iValues = new ContentValues();

		iValues.put(Posts.READ, isRead);

		db.update(TABLE_NAME, iValues, Posts.NOTE_ID + "='" + itemId + "'",
				null);

	}

	/**
	 * True when at least one row has this link. The cursor is closed before returning.
	 */
	public boolean isPostInDB(String link) {
		boolean lRetVal = false;

		Cursor cursor = db.query(TABLE_NAME, null, Posts.LINK + "=?",
				new String[] { String.valueOf(link) }, null, null, null);

		if ((cursor != null) && (cursor.moveToNext())) {
			lRetVal = true;
		}

		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return lRetVal;
	}

	/**
	 * Returns a new Article even when no row matches, with its fields left at Article's defaults.
	 * The _id filter matches at most one row, so the loop makes a single pass.
	 */
	public Article getPostById(Integer postId) {
		Article oneItem = new Article();

		String[] columns = new String[] { Posts.NOTE_ID, Posts.TITLE,
				Posts.DESCRIPTION, Posts.LINK, Posts.CATEGORY, Posts.PUBDATE,
				Posts.FULLCONTENT, Posts.READ };

		Cursor cursor = db
				.query(TABLE_NAME, columns, "_id=" + postId, null, null, null,
						Posts.PUBDATE + " DESC", "1");

		// compute the column indices
		if (cursor.moveToFirst()) {
			do {
				int id_col_idx = cursor.getColumnIndex(Posts.NOTE_ID);
				int title_col_idx = cursor.getColumnIndex(Posts.TITLE);
				int description_col_idx = cursor
						.getColumnIndex(Posts.DESCRIPTION);
				int link_col_idx = cursor.getColumnIndex(Posts.LINK);
				int category_col_idx = cursor.getColumnIndex(Posts.CATEGORY);
				int pubdate_col_idx = cursor.getColumnIndex(Posts.PUBDATE);
				int FullContent_col_idx = cursor
						.getColumnIndex(Posts.FULLCONTENT);
				int read_col_idx = cursor.getColumnIndex(Posts.READ);

				// read the int and string values out of the row
				Integer id = cursor.getInt(id_col_idx);
				String title = cursor.getString(title_col_idx);
				String description = cursor.getString(description_col_idx);
				String link = cursor.getString(link_col_idx);
				String category = cursor.getString(category_col_idx);
				String pubdate = cursor.getString(pubdate_col_idx);
				String fullContent = cursor.getString(FullContent_col_idx);
				Integer intRead = cursor.getInt(read_col_idx);
				// SQLite has no boolean type, so any stored value above 0 counts as read.
				Boolean read = intRead > 0;

				oneItem.setId(id);
				oneItem.setTitle(title);
				oneItem.setDescription(description);
				try {
					// A link that is not a valid URL leaves the url unset: the stack trace is
					// printed and the remaining fields are still filled.
					oneItem.setUrl(new URL(link));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				oneItem.setCategory(category);
				// The stored text is passed on as is, not parsed back into a Date.
				oneItem.setPubDate(pubdate);
				oneItem.setEncodedContent(fullContent);
				oneItem.setIsRead(read);

			} while (cursor.moveToNext());
		}

		// close the cursor to free up resources
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return oneItem;

	}

	public String getKeywordsOfId(Integer id) {
		Article oneArticle = getPostById(id);
		// Joins the title and the description with HTML tags removed by a non-greedy match: title
		// "News" and description "<p>Big <b>day</b></p>" give "News Big day".
		return oneArticle.getTitle() + " " + oneArticle.getDescription().replaceAll("\\<.*?\\>", "");
	}
	
	/**
	 * Sorts by pubdate descending with a limit of 1, so this returns the id of the latest-dated
	 * post. Returns 0 when the table is empty.
	 */
	public int GetLatestId() {
		int returnId = 0;

		String[] columns = new String[] { Posts.NOTE_ID };

		// _id > 0 matches every AUTOINCREMENT id, since those start at 1. The row is chosen by
		// pubdate order, not by _id.
		Cursor cursor = db.query(TABLE_NAME, columns, Posts.NOTE_ID + " > "
				+ returnId, null, null, null, Posts.PUBDATE + " DESC", "1");

		if (cursor.moveToFirst()) {
			do {
				int id_col_idx = cursor.getColumnIndex(Posts.NOTE_ID);

				returnId = cursor.getInt(id_col_idx);

			} while (cursor.moveToNext());
		}

		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return returnId;

	}

	/**
	 * Finds the earliest post whose pubdate string is greater than the current post's. If the
	 * current pubdate is T and later posts sit at T plus one day and T plus one month, ascending
	 * order with limit 1 returns the one-day post. It returns 0 when nothing is later. Because the
	 * comparison is strict, a post with the same pubdate is never returned.
	 */
	public int GetNextId(int currentId) {
		int returnId = 0;
		// An unknown id gives the epoch string, so the result is then the earliest post dated
		// after it.
		String currentDate = GetPuDateOfPost(currentId);

		String[] columns = new String[] { Posts.NOTE_ID };

		Cursor cursor = db.query(TABLE_NAME, columns, Posts.PUBDATE + " > '"
				+ currentDate + "'", null, null, null, Posts.PUBDATE, "1");

		if (cursor.moveToFirst()) {
			do {
				int id_col_idx = cursor.getColumnIndex(Posts.NOTE_ID);

				returnId = cursor.getInt(id_col_idx);

			} while (cursor.moveToNext());
		}

		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return returnId;

	}

	/**
	 * Mirror of GetNextId: descending order with limit 1 picks the latest post dated strictly
	 * before the current one, or 0 if there is none.
	 */
	public int GetPrevId(int currentId) {
		int returnId = 0;
		String currentDate = GetPuDateOfPost(currentId);

		String[] columns = new String[] { Posts.NOTE_ID };

		Cursor cursor = db.query(TABLE_NAME, columns, Posts.PUBDATE + " < '"
				+ currentDate + "'", null, null, null, Posts.PUBDATE + " DESC",
				"1");

		if (cursor.moveToFirst()) {
			do {
				int id_col_idx = cursor.getColumnIndex(Posts.NOTE_ID);

				returnId = cursor.getInt(id_col_idx);

			} while (cursor.moveToNext());
		}

		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return returnId;

	}

	public String GetPuDateOfPost(int currentId) {
		// Returned when no row has this id.
		String pubdate = "1970-01-01 00:00:00";

		String[] columns = new String[] { Posts.PUBDATE };

		Cursor cursor = db.query(TABLE_NAME, columns, Posts.NOTE_ID + " = "
				+ currentId, null, null, null, Posts.PUBDATE + " DESC", "1");

		if (cursor.moveToFirst()) {
			do {
				int pubdate_col_idx = cursor.getColumnIndex(Posts.PUBDATE);

				pubdate = cursor.getString(pubdate_col_idx);

			} while (cursor.moveToNext());
		}

		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return pubdate;
	}

	/**
	 * Returns up to count of the newest posts, unread ones only when hideRead is set. Each Article
	 * gets only id, title, url, pubdate and read; getPostById supplies the rest.
	 */
	public List<Article> selectBlogs(Boolean hideRead, Integer count) {
		List<Article> items = new ArrayList<Article>();

		String[] columns = new String[] { Posts.NOTE_ID, Posts.TITLE,
				Posts.READ, Posts.PUBDATE, Posts.LINK };
		String whereClause = null;
		if (hideRead) {
			whereClause = Posts.READ + "='0'";
		}
		Cursor cursor = db.query(TABLE_NAME, columns, whereClause, null, null,
				null, Posts.PUBDATE + " DESC", count.toString());

		// compute the column indices
		if (cursor.moveToFirst()) {
			do {
				Article oneItem = new Article();

				int id_col_idx = cursor.getColumnIndex(Posts.NOTE_ID);
				int title_col_idx = cursor.getColumnIndex(Posts.TITLE);
				int link_col_idx = cursor.getColumnIndex(Posts.LINK);
				int read_col_idx = cursor.getColumnIndex(Posts.READ);
				int pudate_col_idx = cursor.getColumnIndex(Posts.PUBDATE);

				// read the int and string values out of the row
				Integer id = cursor.getInt(id_col_idx);
				String title = cursor.getString(title_col_idx);
				String link = cursor.getString(link_col_idx);
				Integer intRead = cursor.getInt(read_col_idx);
				Boolean read = intRead > 0;
				String pudate = cursor.getString(pudate_col_idx);

				oneItem.setId(id);
				oneItem.setTitle(title);
				try {
					oneItem.setUrl(new URL(link));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				oneItem.setPubDate(pudate);
				oneItem.setIsRead(read);
				items.add(oneItem);

			} while (cursor.moveToNext());
		}

		// close the cursor to free up resources
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return items;
	}

	public int countUnreadtems() {
		int items = 0;

		// count(title) skips rows whose title is NULL. An aggregate with no GROUP BY yields
		// exactly one row, so the loop runs once.
		String[] columns = new String[] { "count(" + Posts.TITLE + ") as "
				+ Posts.TITLE };
		Cursor cursor = db.query(TABLE_NAME, columns, Posts.READ + "='0'",
				null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				items = cursor.getInt(0);
			} while (cursor.moveToNext());
		}

		// close the cursor to free up resources
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return items;
	}

	/**
	 * Same count as countUnreadtems, without the read filter.
	 */
	public int countAlltems() {
		int items = 0;

		String[] columns = new String[] { "count(" + Posts.TITLE + ") as "
				+ Posts.TITLE };
		Cursor cursor = db.query(TABLE_NAME, columns, null,
				null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				items = cursor.getInt(0);
			} while (cursor.moveToNext());
		}

		// close the cursor to free up resources
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return items;
	}

	/**
	 * This inner class is used for creating/upgrading the database
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * Raising DATABASE_VERSION makes existing installs run onUpgrade.
		 */
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			Log.w(TAG, "creating table posts");
			// read defaults to 0, and the insert statement never sets it, so new posts start
			// unread.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ Posts.NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Posts.TITLE + " VARCHAR(255)," + Posts.DESCRIPTION
							+ " LONGTEXT," + Posts.LINK
							+ " VARCHAR(255)," 
							+ Posts.CATEGORY + " VARCHAR(255)," 
							+ Posts.PUBDATE + " datetime," 
							+ Posts.FULLCONTENT + " LONGTEXT,"
							+ Posts.READ + " BOOLEAN default 0);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// Drops all stored posts and read flags and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);

		}

	}
}
