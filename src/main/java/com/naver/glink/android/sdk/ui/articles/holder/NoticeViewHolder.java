/*
 * Binds a notice row with its title and date. The date uses the device's short date format from
 * the article's millisecond writeDate.
 */
package com.naver.glink.android.sdk.ui.articles.holder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Article;

import java.util.Date;

/**
 * Notice row pinned above the list (item_articles_notice): notice mark, title, date.
 */
public class NoticeViewHolder {
	private final TextView subject;
	private final TextView date;

	public NoticeViewHolder(View view) {
		subject = (TextView) view.findViewById(R.id.notice_subject);
		date = (TextView) view.findViewById(R.id.notice_date);
	}

	public void bind(Context context, Article article) {
		subject.setText(article.subject);
		// Same date format as ArticleViewHolder, so dates in notice and article rows match.
		date.setText(DateFormat.getDateFormat(context).format(new Date(article.writeDate)));
	}
}
