/*
 * Constant holding the package's C2D_MESSAGE permission name.
 */
package com.pelmevan.FeedMasterLibrary;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.pelmevan.FeedMasterLibrary.permission.C2D_MESSAGE"; 
	}
}
