package com.naver.glink.android.sdk.ui.tabs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the article that TabNavigator.showArticle is asked to open (the article screen joins later). */
@Implements(TabNavigator.class)
public class ShownArticle {
	public static int id;

	@Implementation
	protected static void showArticle(int articleId) {
		id = articleId;
	}
}
