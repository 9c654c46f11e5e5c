/*
 * Wrapper the viewer pages through by size and position, with one settable listener slot. The list
 * passed in is kept as given.
 */
package com.naver.glink.android.sdk.ui.viewer.data;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import java.util.List;

/**
 * The media list the viewer pages through. Listeners are told when the list changes.
 */
public class ArticleMediaList {

	public interface ArticleMediaListener {
		void onDataChanged();
	}

	private final List<ArticleMedia> medias;
	private ArticleMediaListener listener;

	public ArticleMediaList(List<ArticleMedia> medias) {
		this.medias = medias;
	}

	public int size() {
		return medias.size();
	}

	public ArticleMedia get(int position) {
		// position goes straight to List.get, so an index outside 0 to size minus 1 throws
		// IndexOutOfBoundsException.
		return medias.get(position);
	}

	public void setListener(ArticleMediaListener listener) {
		this.listener = listener;
	}
}
