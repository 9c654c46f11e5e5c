/*
 * Response of StreamingRequests.streamingKey, holding the new broadcast's id, key and publish URL.
 */
package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;

/**
 * Key of a new broadcast. streamUrl is the publish URL holding the key.
 */
public class StreamingKeyResponse extends Response {
	public String streamingId;
	public String streamKey;
	public String streamUrl;
}
