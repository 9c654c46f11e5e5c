/*
 * Builds the SDK mark added to User-Agent headers: the fixed prefix followed by SDK_VERSION.
 */
package com.naver.plug.android.core.api.request;

/**
 * The SDK mark that requests and web views add after the default User-Agent.
 */
public class RequestHelper {
	static final String SDK_VERSION = "1.0";

	public static String getUserAgent() {
		return "glink-sdk/" + SDK_VERSION;
	}
}
