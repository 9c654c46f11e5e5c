/*
 * Base type for parsed API bodies; Gson fills error from an "error" member in the body.
 */
package com.naver.plug.android.core.api;

/**
 * Common parent of API responses. {@link #getError()} gives the error the server sent in the body, if any.
 */
public class Response {
	private PlugError error;

	public PlugError getError() {
		return error;
	}
}
