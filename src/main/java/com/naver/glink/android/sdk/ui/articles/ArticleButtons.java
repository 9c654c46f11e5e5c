package com.naver.glink.android.sdk.ui.articles;

import android.view.View;

import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.ClickListener;

/**
 * 게시글 목록 화면의 뒤로 버튼과 글쓰기 버튼.
 */
public class ArticleButtons {

	public interface WriteClickListener {
		void onWriteClick();
	}

	/**
	 * show 가 아니면 버튼을 감춘다. 누르면 앞 화면으로 간다.
	 */
	public static void setupBackButton(View back, boolean show) {
		back.setVisibility(show ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				TabNavigator.goBack();
			}
		});
	}

	/**
	 * 누르면 listener(없어도 된다)에 알리고 menuId 메뉴의 글쓰기를 연다. -1 이면 쓸 메뉴를 글쓰기에서 고른다.
	 */
	public static void setupWriteButton(View write, final int menuId, final WriteClickListener listener) {
		write.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (listener != null) {
					listener.onWriteClick();
				}
				TabNavigator.showMenu(menuId, false, true);
			}
		});
	}
}
