package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;

public class ImageAttachment extends Attachment {

	public ImageAttachment(Uri uri) {
		super(uri);
	}

	/**
	 * 썸네일로 보여 줄 곳: 기기의 파일이거나, 고치는 글에 이미 올라가 있는 사진의 주소.
	 */
	public Uri getDisplayUri() {
		return uri;
	}
}
