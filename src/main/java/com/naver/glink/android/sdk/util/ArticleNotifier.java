package com.naver.glink.android.sdk.util;

import android.content.Intent;
import android.net.Uri;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * 게시글에 생긴 일을 호스트와 다른 화면에 알린다.
 */
public class ArticleNotifier {

	/**
	 * 배너에 걸린 앱 스킴을 호스트에 넘긴다. 그 스킴의 intent filter 를 가진 호스트(또는 다른 앱)의 화면이 받는다.
	 */
	public static void launchAppScheme(String appScheme) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appScheme));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SdkConfig.getContext().startActivity(intent);
	}
}
