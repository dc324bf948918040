/*
 * A base response holding a status code, which defaults to 200, and an optional message.
 */
package com.pelmevan.FeedMasterLibrary.Common;

import java.io.Serializable;

public class Response implements Serializable {
	private static final long serialVersionUID = 1L;
	public int statusCode;
	public String message;
	
	public Response() {
		// Set default status code.
		statusCode = 200;
		// A null message means no message was supplied.
		message = null;
	}

}
