/*
 * Shows the popular strip as an ArrayAdapter of PopularItem cells. load requests popular articles
 * and, on success, refills the cells with one per article plus a closing cell whose article is
 * null. getView draws that null cell as the "more" label. Whether the request succeeded or not,
 * the response and error are passed to the optional load listener. Set the listener before calling
 * load so it sees the result.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.model.Article;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * The popular strip above the article list: a cell per popular article, then a "more" cell (null article) to the popular list.
 */
public class PopularAdapter extends ArrayAdapter<PopularAdapter.PopularItem> {
	private PopularLoadListener loadListener;

	public interface PopularLoadListener {
		void onLoaded(Responses.ArticleListResponse response, PlugError error);
	}

	public static class PopularItem {
		public final Article article;

		PopularItem(Article article) {
			this.article = article;
		}
	}

	public PopularAdapter(Context context) {
		// The resource id of 0 is never used, since getView inflates its own layout.
		super(context, 0);
	}

	public void setLoadListener(PopularLoadListener listener) {
		this.loadListener = listener;
	}

	/**
	 * Gets the popular articles of all menus and refills the cells. On failure the cells stay as they are.
	 */
	public void load() {
		ArticleListRequest.queryArticles("A").execute(getContext(), new RequestListener<Responses.ArticleListResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.ArticleListResponse response) {
				// Old cells are dropped first. ArrayAdapter by default notifies the list after
				// each clear and add.
				clear();
				for (Article article : response.articles) {
					add(new PopularItem(article));
				}
				// The null "more" cell is added even when no articles came back, so a successful
				// load always leaves at least one cell.
				add(new PopularItem(null));
			}

			@Override
			public void onFinally(Responses.ArticleListResponse response, PlugError error) {
				if (loadListener != null) {
					loadListener.onLoaded(response, error);
				}
			}
		});
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// All cells share one layout, so any recycled view can be reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_popular, parent, false);
		}
		Article article = getItem(position).article;
		TextView subject = (TextView) convertView.findViewById(R.id.popular_subject);
		TextView info = (TextView) convertView.findViewById(R.id.popular_info);
		// A null article is the "more" cell: it shows the more label and empty info text.
		subject.setText(article == null ? getContext().getString(R.string.popular_more) : article.subject);
		info.setText(article == null ? "" : getContext().getString(R.string.popular_read_count, article.readCount));
		return convertView;
	}
}
