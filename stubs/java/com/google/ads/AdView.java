package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdMob SDK's banner view (the ad service is not served here): an empty banner
 * of the requested height that keeps its ad unit and the last request it was asked to load.
 */
public class AdView extends RelativeLayout {

	private final String adUnitId;
	private AdRequest request;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setMinimumHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Stores only; AdMob would fetch and show an ad.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public AdRequest getRequest() {
		return request;
	}
}
