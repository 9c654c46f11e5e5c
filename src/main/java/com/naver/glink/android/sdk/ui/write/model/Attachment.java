package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;
import com.naver.plug.android.core.api.Response;

/**
 * 글에 붙인 사진이나 동영상. 서버에 올리기 전에는 uploadResult 가 null 이다.
 */
public abstract class Attachment {
	public final Uri uri;
	public Response uploadResult;

	Attachment(Uri uri) {
		this.uri = uri;
	}

	public void setUploadResult(Response uploadResult) {
		this.uploadResult = uploadResult;
	}
}
