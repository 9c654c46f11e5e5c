/*
 * Video attachment whose thumbnail URI is the video's own URI.
 */
package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;

public class VideoAttachment extends Attachment {

	public VideoAttachment(Uri uri) {
		super(uri);
	}

	/**
	 * The thumbnail is taken from the video itself.
	 */
	public Uri getThumbnailUri() {
		return uri;
	}
}
