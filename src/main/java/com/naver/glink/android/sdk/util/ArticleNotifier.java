package com.naver.glink.android.sdk.util;

/**
 * 게시글에 생긴 일을 호스트와 다른 화면에 알린다.
 */
public class ArticleNotifier {
}
