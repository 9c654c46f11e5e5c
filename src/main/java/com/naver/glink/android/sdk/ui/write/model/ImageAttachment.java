/*
 * Image attachment whose display URI is simply the URI it was created with, whether local or
 * parsed from a server URL.
 */
package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;

public class ImageAttachment extends Attachment {

	public ImageAttachment(Uri uri) {
		super(uri);
	}

	/**
	 * Where the thumbnail comes from: a file on the device, or the URL of a photo already uploaded with the article being edited.
	 */
	public Uri getDisplayUri() {
		return uri;
	}
}
