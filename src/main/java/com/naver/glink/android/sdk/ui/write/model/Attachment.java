/*
 * Base for article attachments: a fixed URI plus an upload response that stays null while the
 * attachment still awaits upload.
 */
package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;
import com.naver.plug.android.core.api.Response;

/**
 * A photo or video attached to an article. uploadResult is null until uploaded to the server.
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
