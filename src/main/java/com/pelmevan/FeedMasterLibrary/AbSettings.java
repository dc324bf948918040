/*
 * Action bar choices an activity supplies: logo, home-up button and menu resource id.
 */
package com.pelmevan.FeedMasterLibrary;

public interface AbSettings {

	boolean useLogo();

	boolean showHomeUp();

	int getMenu();

}
