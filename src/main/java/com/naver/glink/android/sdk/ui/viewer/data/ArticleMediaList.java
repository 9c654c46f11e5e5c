package com.naver.glink.android.sdk.ui.viewer.data;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import java.util.List;

/**
 * 뷰어가 넘겨 보는 미디어 목록. 목록이 바뀌면 리스너에 알린다.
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
		return medias.get(position);
	}

	public void setListener(ArticleMediaListener listener) {
		this.listener = listener;
	}
}
