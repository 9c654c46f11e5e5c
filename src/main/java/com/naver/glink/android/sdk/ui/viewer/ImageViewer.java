package com.naver.glink.android.sdk.ui.viewer;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.viewer.data.ArticleMediaList;
import java.util.Collections;
import java.util.List;

/**
 * 미디어 뷰어를 호스트 Activity 위의 자기 창에 띄운다.
 */
public class ImageViewer {
	static final String TAG = "com.naver.glink.MEDIA_VIEWER";

	/**
	 * medias 를 position 의 것부터 보여 준다.
	 */
	public static void show(MediaViewerDialog.From from, List<ArticleMedia> medias, int position) {
		MediaViewerDialog.newInstance(DialogFragmentManager.getInstance().getActivity(), from,
			new ArticleMediaList(medias), position).show(TAG);
	}

	/**
	 * 프로필 사진 한 장.
	 */
	public static void show(String url) {
		show(MediaViewerDialog.From.PROFILE, ArticleMedia.fromUrls(Collections.singletonList(url)), 0);
	}
}
