/*
 * Result of StreamingRequests.authorize, with selfCamera and publishActiveTime filled from the
 * response JSON.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;

/**
 * Broadcast permission check. publishActiveTime is how long one broadcast may last (seconds).
 */
public class AuthorizeResponse extends Response {
	public boolean selfCamera;
	public int publishActiveTime;
}
