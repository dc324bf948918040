package com.google.ads;

/**
 * Stand-in for the AdMob SDK's banner size (the ad service is not served here): the app only
 * names SMART_BANNER, a full-width banner 50dp high.
 */
public final class AdSize {

	/**
	 * Fixed here; AdMob's varies by screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
