/*
 * Base for one viewer page that keeps the page's root view. Subclasses fill it in bind, free
 * resources in release, and report playback in isPlaying, which returns false for pages that do
 * not play.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;

/**
 * One page of the viewer. Every page is bound again on each page turn, and only the visible page is current.
 */
public abstract class MediaHolder {
	private final View root;

	MediaHolder(View root) {
		this.root = root;
	}

	public View getView() {
		return root;
	}

	/**
	 * Called on every page turn with current set for the page on screen, so implementations must
	 * cope with repeated calls for the same media.
	 */
	public abstract void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean current);

	/**
	 * When the page is cleared away.
	 */
	public void release() {
	}

	public boolean isPlaying() {
		return false;
	}
}
