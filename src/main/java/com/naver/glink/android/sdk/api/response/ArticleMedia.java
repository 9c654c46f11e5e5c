package com.naver.glink.android.sdk.api.response;

import android.text.TextUtils;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Article;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 미디어 뷰어의 한 장: 사진(imageUrl)이나 동영상(videoUrl, 표지 imageUrl)과 그것이 실린 게시글.
 */
public class ArticleMedia {

	public enum Type {
		PHOTO, VIDEO
	}

	public Type type;
	public String imageUrl;
	public String videoUrl;
	public int articleId;
	public String subject;
	public String writerNickname;
	public long writeDate;

	/**
	 * 미디어 배너의 미디어: 동영상이 있으면 동영상, 없으면 배너 이미지. 둘 다 없으면 null.
	 */
	public static ArticleMedia from(Responses.BannersResponse.HomeBanner banner) {
		if (TextUtils.isEmpty(banner.imageUrl) && !banner.hasMovie()) {
			return null;
		}
		ArticleMedia media = new ArticleMedia();
		media.type = banner.hasMovie() ? Type.VIDEO : Type.PHOTO;
		media.imageUrl = banner.imageUrl;
		media.videoUrl = banner.movieUrl;
		media.articleId = banner.articleId;
		return media;
	}

	/** The article's videos, or else its images, each with the article's subject, writer and date. */
	public static List<ArticleMedia> from(Article article, boolean videos) {
		List<ArticleMedia> medias = new ArrayList<>();
		for (String url : videos ? article.videos : article.images) {
			ArticleMedia media = new ArticleMedia();
			media.type = videos ? Type.VIDEO : Type.PHOTO;
			media.imageUrl = videos ? null : url;
			media.videoUrl = videos ? url : null;
			media.articleId = article.articleId;
			media.subject = article.subject;
			media.writerNickname = article.writerNickname;
			media.writeDate = article.writeDate;
			medias.add(media);
		}
		return medias;
	}

	public static List<ArticleMedia> fromUrls(List<String> urls) {
		List<ArticleMedia> medias = new ArrayList<>();
		for (String url : urls) {
			ArticleMedia media = new ArticleMedia();
			media.type = Type.PHOTO;
			media.imageUrl = url;
			medias.add(media);
		}
		return medias;
	}

	public boolean isPhoto() {
		return type == Type.PHOTO;
	}

	/** 동영상은 뷰어가 열릴 때 바로 재생할 수 있다. */
	public boolean isAutoPlay() {
		return type == Type.VIDEO;
	}

	public CharSequence getDate() {
		return new SimpleDateFormat("yyyy.MM.dd.", Locale.KOREA).format(new Date(writeDate));
	}

	/**
	 * 보여 줄 주소가 있는가. inViewer 이면 뷰어에서 띄울 주소(사진이면 imageUrl, 동영상이면 videoUrl)를, 아니면 목록의 표지
	 * imageUrl 을 본다. 예를 들어 아직 변환 중인 동영상은 뷰어에서 볼 수 없다.
	 */
	public boolean isAvailable(boolean inViewer) {
		return !TextUtils.isEmpty(inViewer && !isPhoto() ? videoUrl : imageUrl);
	}
}
