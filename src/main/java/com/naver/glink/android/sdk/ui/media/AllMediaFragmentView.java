/*
 * Shows one row per video or image taken from a menu's articles, loading article pages as the list
 * nears its end. ArticleMedia.from splits each page's articles into media items that fill an
 * ArrayAdapter, and a map keeps each item's article so its row can show it. The fields
 * lastResponse and loading gate paging: the first page loads on start, later pages load on scroll,
 * and nothing loads after a page marked last. A row tap hands all loaded media to the viewer, and
 * AllMediaSelectedEvent from the bus moves the list to the viewer's item.
 */
package com.naver.glink.android.sdk.ui.media;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.articles.ArticleButtons;
import com.naver.glink.android.sdk.ui.articles.holder.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.viewer.ImageViewer;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All videos or all images: the media of the cafe's articles, newest first, a row each, paged like
 * the board. A tapped row opens the viewer there, and the list follows the viewer's position.
 */
public class AllMediaFragmentView extends PlugListFragmentView {
	private static final String MENU_ID_ARG = "com.naver.glink.ARG_MENU_ID";
	/**
	 * Articles asked for per request; one article can give several rows or none, so a page adds a
	 * varying number of rows.
	 */
	private static final int PAGE_SIZE = 20;
	private int menuId;
	private ArrayAdapter<ArticleMedia> adapter;
	/** The article of each row's media. */
	private final Map<ArticleMedia, Article> articles = new HashMap<>();
	/**
	 * Null until the first page arrives, so it also marks whether the first page is loaded; its
	 * metadata holds the cursor and the last-page flag used by the next request.
	 */
	private Responses.ArticleListResponse lastResponse;
	/**
	 * True while a request is out, so scrolling, which fires many times, starts only one request
	 * at a time.
	 */
	private boolean loading;

	/**
	 * The media the viewer was on when it closed or was dragged. The list goes to it.
	 */
	public static class AllMediaSelectedEvent {
		public final ArticleMedia media;

		public AllMediaSelectedEvent(ArticleMedia media) {
			this.media = media;
		}
	}

	public AllMediaFragmentView(Context context) {
		super(context);
	}

	/** menuId is {@link Menu#ALL_VIDEOS_MENU_ID} or {@link Menu#ALL_IMAGES_MENU_ID}. */
	public static AllMediaFragmentView newInstance(Context context, int menuId) {
		AllMediaFragmentView view = new AllMediaFragmentView(context);
		Bundle bundle = new Bundle();
		bundle.putInt(MENU_ID_ARG, menuId);
		view.setArguments(bundle);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments set by newInstance; a view built with the bare constructor has
		// none to read.
		menuId = getArguments().getInt(MENU_ID_ARG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		// Inflated with no parent: the manager adds the result to this frame with its own
		// match-parent layout params.
		return inflater.inflate(R.layout.fragment_all_media, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ArticleButtons.setupBackButton(view.findViewById(R.id.back), true);
		adapter = new ArrayAdapter<ArticleMedia>(getContext(), 0) {
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				// The board's article row beside the media's thumbnail; a video shows the movie icon.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_all_media, parent, false);
					convertView.setTag(new ArticleViewHolder(convertView));
				}
				ArticleMedia media = getItem(position);
				((ArticleViewHolder) convertView.getTag()).bind(getContext(), articles.get(media), null, null);
				Glide.with(getContext()).load(media.imageUrl).centerCrop()
					.error(media.isPhoto() ? R.drawable.cf_icon_nophoto : R.drawable.banner_movie_icon)
					.into((ImageView) convertView.findViewById(R.id.media_thumbnail));
				return convertView;
			}
		};
		setListAdapter(adapter);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
				// Like the board: the next page once the list gets within 10 rows of its end.
				if (lastResponse != null && totalCount < firstVisible + visibleCount + 10) {
					loadData();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (lastResponse == null) {
			loadData();
		}
	}

	/**
	 * Requests the next page of this menu's articles, unless one is on its way or the last came;
	 * their videos or images become rows.
	 */
	@Override
	public void loadData() {
		if (loading || (lastResponse != null && lastResponse.metadata.isLast)) {
			return;
		}
		loading = true;
		// The first page passes -1 in place of an article id and shows the progress indicator;
		// later pages continue after the previous page's last article id without it.
		final boolean firstPage = lastResponse == null;
		ArticleListRequest.listArticles(menuId, firstPage ? -1 : lastResponse.metadata.lastArticleId, PAGE_SIZE)
			.showProgress(firstPage)
			.execute(getContext(), new RequestListener<Responses.ArticleListResponse>() {
				@Override
				public void onSuccess(@NonNull Responses.ArticleListResponse response) {
					((TextView) findViewById(R.id.menu_name)).setText(response.menu.getMenuName());
					for (Article article : response.articles) {
						// The menu id picks videos or images out of each article; every item is
						// mapped to its article before it enters the adapter, so getView finds the
						// article for every row.
						for (ArticleMedia media : ArticleMedia.from(article, menuId == Menu.ALL_VIDEOS_MENU_ID)) {
							articles.put(media, article);
							adapter.add(media);
						}
					}
					lastResponse = response;
					// The message appears only when no page so far has given any media; a later
					// page with no media leaves the existing rows in place.
					if (adapter.isEmpty()) {
						showMessage(R.string.article_empty);
					}
				}

				@Override
				public void onFailure(@NonNull PlugError error) {
					showError(error);
				}

				@Override
				public void onFinally(Responses.ArticleListResponse response, PlugError error) {
					// Cleared after success and failure alike, so after a failed page the next
					// scroll asks for it again.
					loading = false;
				}
			});
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Copies the adapter's items in order, so position points to the same media in the
		// viewer's list.
		List<ArticleMedia> medias = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			medias.add(adapter.getItem(i));
		}
		ImageViewer.show(MediaViewerDialog.From.ALL_MEDIA, medias, position);
	}

	@Subscribe
	public void onMediaSelected(AllMediaSelectedEvent event) {
		// Another media list may have opened the viewer.
		int position = adapter.getPosition(event.media);
		// A media not in this adapter gives -1 and is ignored; checking the row highlights it, and
		// setSelection scrolls it into view.
		if (position >= 0) {
			getListView().setItemChecked(position, true);
			getListView().setSelection(position);
		}
	}
}
