package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the AdMob SDK's ad request (the ad service is not served here): it keeps the
 * keywords that the app adds; test devices change nothing here.
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> keywords = new LinkedHashSet<String>();

	public AdRequest addKeyword(String keyword) {
		keywords.add(keyword);
		return this;
	}

	/**
	 * Ignored here; AdMob serves ads for testing.
	 */
	public AdRequest addTestDevice(String device) {
		return this;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
