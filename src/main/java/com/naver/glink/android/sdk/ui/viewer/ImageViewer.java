/*
 * Opens the media viewer dialog over the Activity held by DialogFragmentManager, wrapping the
 * medias in an ArticleMediaList. The single-url form builds a one-item list and starts at position
 * 0 with the PROFILE source.
 */
package com.naver.glink.android.sdk.ui.viewer;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.viewer.data.ArticleMediaList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the media viewer in its own window over the host Activity.
 */
public class ImageViewer {
	/**
	 * This is the tag the dialog is shown under.
	 */
	static final String TAG = "com.naver.glink.MEDIA_VIEWER";

	/**
	 * Shows medias starting from the one at position.
	 */
	public static void show(MediaViewerDialog.From from, List<ArticleMedia> medias, int position) {
		MediaViewerDialog.newInstance(DialogFragmentManager.getInstance().getActivity(), from,
			new ArticleMediaList(medias), position).show(TAG);
	}

	/**
	 * A single profile photo.
	 */
	public static void show(String url) {
		show(MediaViewerDialog.From.PROFILE, ArticleMedia.fromUrls(Collections.singletonList(url)), 0);
	}
}
