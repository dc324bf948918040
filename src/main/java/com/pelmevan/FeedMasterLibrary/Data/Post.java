/*
 * Names the columns of the posts table that DataHelper creates and queries, in a nested class that
 * cannot be instantiated.
 */
package com.pelmevan.FeedMasterLibrary.Data;

import android.provider.BaseColumns;

/**
 * Provides necessary information to access BlogPosts
 *
 */
public class Post {
	
	/**
	 * Column names of the posts table
	 */
	public static final class Posts implements BaseColumns {
		
		/**
		 * Same value as BaseColumns._ID; this is the AUTOINCREMENT primary key.
		 */
		public static final String NOTE_ID = "_id";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String LINK = "link";
		public static final String CATEGORY = "category";
		public static final String PUBDATE = "pubdate";
		public static final String FULLCONTENT = "fullContent";
		public static final String READ = "read";
		
		
		private Posts() {
			
		}
		
	}

}
