package com.naver.glink.android.sdk.api.requests;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.plug.android.core.api.request.Request;

/**
 * 게시글 목록과 게시글 요청.
 */
public class ArticleListRequest {

	/**
	 * 메뉴의 글을 새 글부터 pageSize 개. lastArticleId 는 앞 쪽의 마지막 글 id 이고, 첫 쪽은 -1 이다.
	 * menuId 0 은 모든 메뉴다.
	 */
	public static Request<Responses.ArticleListResponse> listArticles(int menuId, int lastArticleId, int pageSize) {
		return Request.get(ArticleRequests.api("/articles"), Responses.ArticleListResponse.class,
			"menuId", menuId, "lastArticleId", lastArticleId, "pageSize", pageSize);
	}

	/**
	 * 제목이나 본문에 keyword 가 든 글. page 는 1부터, sortType 0 은 새 글 순, 1 은 조회수 순이다.
	 */
	public static Request<Responses.ArticleListResponse> searchArticles(int menuId, String keyword, int page, int pageSize,
		int sortType) {
		return Request.get(ArticleRequests.api("/articles/search"), Responses.ArticleListResponse.class,
			"menuId", menuId, "keyword", keyword, "page", page, "pageSize", pageSize, "sort", sortType);
	}

	/**
	 * 정해진 조건의 글 한 쪽 (query "A": 모든 메뉴의 인기글). 다음 쪽은 없다.
	 */
	public static Request<Responses.ArticleListResponse> queryArticles(String query) {
		return Request.get(ArticleRequests.api("/articles/query"), Responses.ArticleListResponse.class, "query", query);
	}
}
