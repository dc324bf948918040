/*
 * Holds the app-details fields that are returned alongside the base Response status: the available
 * version name, the ad and analytics codes, a creds ratio, an ad-disable flag and an update URL.
 * The object is Serializable so it can be passed as a whole. Most fields are public but also have
 * accessors; only feedAdmobCode is private and can be reached only through its getter and setter.
 */
package com.pelmevan.FeedMasterLibrary.Common;

import java.io.Serializable;

public class AppDetailsResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String availableVersionName;
	public String clientAdmobCode;
	private String feedAdmobCode;
	public String clientAnalytics;
	public String feedAnalytics;
	public float credsRatio;
	/**
	 * This is a boxed Boolean, so it can be null when the value was never set.
	 */
	public Boolean disableAds;
	public String updateAppURL;

	public String getAvailableVersionName() {
		return availableVersionName;
	}

	public void setAvailableVersionName(String availableVersionName) {
		this.availableVersionName = availableVersionName;
	}

	public String getClientAdmobCode() {
		return clientAdmobCode;
	}

	public void setClientAdmobCode(String clientAdmobCode) {
		this.clientAdmobCode = clientAdmobCode;
	}

	public String getFeedAdmobCode() {
		return feedAdmobCode;
	}

	public void setFeedAdmobCode(String feedAdmobCode) {
		this.feedAdmobCode = feedAdmobCode;
	}

	public String getClientAnalytics() {
		return clientAnalytics;
	}

	public void setClientAnalytics(String clientAnalytics) {
		this.clientAnalytics = clientAnalytics;
	}

	public String getFeedAnalytics() {
		return feedAnalytics;
	}

	public void setFeedAnalytics(String feedAnalytics) {
		this.feedAnalytics = feedAnalytics;
	}

	public float getCredsRatio() {
		return credsRatio;
	}

	public void setCredsRatio(float credsRatio) {
		this.credsRatio = credsRatio;
	}

	public Boolean getDisableAds() {
		// A null flag is read as false, so ads stay enabled unless the value was explicitly set to
		// true.
		return disableAds == null ? false : disableAds;
	}

	public void setDisableAds(Boolean disableAds) {
		this.disableAds = disableAds;
	}

	public String getUpdateAppURL() {
		return updateAppURL;
	}

	public void setUpdateAppURL(String updateAppURL) {
		this.updateAppURL = updateAppURL;
	}

}
