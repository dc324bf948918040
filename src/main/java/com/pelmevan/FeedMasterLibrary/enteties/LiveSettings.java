/*
 * Jackson-bindable holder of settings values: an available version code and name, two ad codes, a
 * long ratio and a flag that turns ads off. Each field has a plain getter and setter with no
 * checks, and Jackson fills it through them. A field missing from the input keeps its Java
 * default: 0 for the numbers, false for the flag, null for the strings.
 */
package com.pelmevan.FeedMasterLibrary.enteties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra keys in the
 * input don't break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true )
public class LiveSettings {
    private int availableVersionCode;
    private String availableVersionName;
    private String clientAdmobCode;
    private String feedAdmobCode;
    private long credsRatio;
    private boolean adsDisabled;

    public String getClientAdmobCode() {
        return clientAdmobCode;
    }

    public void setClientAdmobCode(final String clientAdmobCode) {
        this.clientAdmobCode = clientAdmobCode;
    }

    public String getFeedAdmobCode() {
        return feedAdmobCode;
    }

    public void setFeedAdmobCode(final String feedAdmobCode) {
        this.feedAdmobCode = feedAdmobCode;
    }

    public String getAvailableVersionName() {
        return availableVersionName;
    }

    public void setAvailableVersionName(final String availableVersionName) {
        this.availableVersionName = availableVersionName;
    }

    public long getCredsRatio() {
        return credsRatio;
    }

    public void setCredsRatio(final long credsRatio) {
        this.credsRatio = credsRatio;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public void setAdsDisabled(final boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public int getAvailableVersionCode() {
        return availableVersionCode;
    }

    public void setAvailableVersionCode(final int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }
}
