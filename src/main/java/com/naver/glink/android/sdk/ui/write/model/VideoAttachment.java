package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;

public class VideoAttachment extends Attachment {

	public VideoAttachment(Uri uri) {
		super(uri);
	}

	/**
	 * 썸네일은 동영상 자체에서 뽑는다.
	 */
	public Uri getThumbnailUri() {
		return uri;
	}
}
