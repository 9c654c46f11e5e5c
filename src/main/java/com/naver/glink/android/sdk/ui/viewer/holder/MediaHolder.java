package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;

/**
 * 뷰어의 한 페이지. 페이지를 넘길 때마다 모든 페이지가 다시 bind 되고, 보이는 페이지만 current 이다.
 */
public abstract class MediaHolder {
	private final View root;

	MediaHolder(View root) {
		this.root = root;
	}

	public View getView() {
		return root;
	}

	public abstract void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean current);

	/**
	 * 페이지가 치워질 때.
	 */
	public void release() {
	}

	public boolean isPlaying() {
		return false;
	}
}
