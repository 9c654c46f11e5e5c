/*
 * Turns banners, articles and plain URL lists into the items a media viewer shows. Each from
 * method fills only the fields its source has. A banner gives type, URLs and article id; an
 * article adds subject, writer and date; fromUrls gives photos with only an image URL. isAvailable
 * then decides per item whether there is anything to show, and getDate formats writeDate.
 */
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
 * One item of the media viewer: a photo (imageUrl) or a video (videoUrl, cover imageUrl) and the article it is in.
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
	 * Media of a media banner: the video if there is one, otherwise the banner image. null if neither.
	 */
	public static ArticleMedia from(Responses.BannersResponse.HomeBanner banner) {
		if (TextUtils.isEmpty(banner.imageUrl) && !banner.hasMovie()) {
			return null;
		}
		ArticleMedia media = new ArticleMedia();
		// A banner with a movie becomes a video even when it also has an image, which is kept as
		// the cover.
		media.type = banner.hasMovie() ? Type.VIDEO : Type.PHOTO;
		media.imageUrl = banner.imageUrl;
		media.videoUrl = banner.movieUrl;
		media.articleId = banner.articleId;
		return media;
	}

	/** The article's videos (videos true) or images, each with the article's subject, writer and date. */
	public static List<ArticleMedia> from(Article article, boolean videos) {
		List<ArticleMedia> medias = new ArrayList<>();
		// One item per URL, in list order; an article with no URLs of the chosen kind gives an
		// empty list.
		for (String url : videos ? article.videos : article.images) {
			ArticleMedia media = new ArticleMedia();
			media.type = videos ? Type.VIDEO : Type.PHOTO;
			// A video item built from an article gets no cover image, so isAvailable(false) is
			// false for it.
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
			// These items have no article, so articleId stays 0 and subject, writer and date are
			// unset.
			media.type = Type.PHOTO;
			media.imageUrl = url;
			medias.add(media);
		}
		return medias;
	}

	public boolean isPhoto() {
		return type == Type.PHOTO;
	}

	/** A video can be played as soon as the viewer opens. */
	public boolean isAutoPlay() {
		return type == Type.VIDEO;
	}

	public CharSequence getDate() {
		// writeDate is milliseconds since the epoch, formatted in the device's default time zone
		// as year.month.day. with a trailing dot.
		return new SimpleDateFormat("yyyy.MM.dd.", Locale.KOREA).format(new Date(writeDate));
	}

	/**
	 * Whether there is a URL to show. inViewer checks the URL the viewer opens (imageUrl for a photo, videoUrl for a video),
	 * otherwise the list's cover imageUrl. A video still being converted, for example, cannot be seen in the viewer.
	 */
	public boolean isAvailable(boolean inViewer) {
		// Only a video in the viewer checks videoUrl; every other case checks imageUrl. A video
		// with a cover but an empty videoUrl is available in the list but not in the viewer.
		return !TextUtils.isEmpty(inViewer && !isPhoto() ? videoUrl : imageUrl);
	}
}
