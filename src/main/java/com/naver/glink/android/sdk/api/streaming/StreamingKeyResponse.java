package com.naver.glink.android.sdk.api.streaming;

import com.naver.plug.android.core.api.Response;

/**
 * 새 방송의 키. streamUrl 은 키를 담은 송출 주소다.
 */
public class StreamingKeyResponse extends Response {
	public String streamingId;
	public String streamKey;
	public String streamUrl;
}
