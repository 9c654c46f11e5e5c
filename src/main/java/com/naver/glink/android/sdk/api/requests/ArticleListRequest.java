package com.naver.glink.android.sdk.api.requests;

/**
 * 게시글 목록과 게시글 요청.
 */
public class ArticleListRequest {
}
