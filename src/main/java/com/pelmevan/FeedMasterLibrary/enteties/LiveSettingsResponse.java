package com.pelmevan.FeedMasterLibrary.enteties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelmevan.FeedMasterLibrary.Common.Response;

/**
 * What the live-settings request returns: the status and message, and the settings as payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveSettingsResponse extends Response {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the JSON has no payload, as with an error status.
	 */
	private LiveSettings payload;

	public LiveSettings getPayload() {
		return payload;
	}

	public void setPayload(final LiveSettings payload) {
		this.payload = payload;
	}
}
