/*
 * Binds one article row. The title runs through QueryHighlighter with the theme's primary color,
 * and the info line joins the date in the device's date format with the read and like counts.
 */
package com.naver.glink.android.sdk.ui.articles.holder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.articles.QueryHighlighter;

import java.util.Date;

/**
 * Article row (item_articles_article): title, writer, date, view/like and comment counts. Search words in the title get the primary color.
 */
public class ArticleViewHolder {
	private final TextView subject;
	private final TextView writer;
	private final TextView info;
	private final TextView commentCount;

	public ArticleViewHolder(View view) {
		subject = (TextView) view.findViewById(R.id.article_subject);
		writer = (TextView) view.findViewById(R.id.article_writer);
		info = (TextView) view.findViewById(R.id.article_info);
		commentCount = (TextView) view.findViewById(R.id.article_comment_count);
	}

	public void bind(Context context, Article article, String searchKeyword, String cafeType) {
		// A null or empty searchKeyword leaves the title plain.
		subject.setText(QueryHighlighter.highlight(article.subject, searchKeyword, SdkConfig.getTheme().primaryColor));
		writer.setText(article.writerNickname);
		// writeDate is in milliseconds. The article_info string takes the date, the read count and
		// the like count in that order.
		info.setText(context.getString(R.string.article_info,
			DateFormat.getDateFormat(context).format(new Date(article.writeDate)), article.readCount, article.likeCount));
		commentCount.setText(String.valueOf(article.commentCount));
	}
}
