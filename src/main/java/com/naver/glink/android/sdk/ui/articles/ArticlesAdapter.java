/*
 * Backs a paged article list for one cafe menu. loadMenu resets paging and fetches the cafe type
 * once, then requestPage asks the server for the next page, and toItems turns each response into
 * notice, article or empty rows. Scrolling near the end of the bound ListView calls
 * loadNextPageIfIdle, so later pages are appended as the user reads. currentPage, pendingRequest
 * and lastResponse carry the paging state between these calls, and the search fields set before
 * loadMenu decide which request createRequest builds. Bus handlers patch or reload rows when
 * articles, comments or likes change.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleLikeRequest;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest;
import com.naver.glink.android.sdk.ui.input.CommentInputPresenter;
import com.naver.glink.android.sdk.ui.write.WriteFragmentView;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.article.event.ArticleUpdatedEvent;
import com.naver.glink.android.sdk.ui.articles.holder.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.articles.holder.NoticeViewHolder;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.DeviceUtils;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends ArrayAdapter<ArticlesAdapter.ArticleItem> {
	protected static final int PAGE_SIZE = 20;
	private static final int SCROLL_PREFETCH_COUNT = 10;
	/**
	 * Marker for currentPage once the server reports no more pages; requestPage also compares
	 * menuId against it.
	 */
	private static final int LAST_PAGE = -1;
	/**
	 * getViewTypeCount returns 4, the number of these types.
	 */
	private static final int TYPE_ARTICLE = 0;
	private static final int TYPE_NOTICE = 1;
	private static final int TYPE_EMPTY = 2;
	private static final int TYPE_MESSAGE = 3;
	private int menuId;
	private String searchKeyword;
	private String searchQuery;
	private String cafeType;
	private Menu menu;
	/**
	 * 0 before any page has loaded, which keeps scroll paging off; otherwise the count of pages
	 * loaded so far, or LAST_PAGE when nothing more is to be fetched.
	 */
	private int currentPage;
	private boolean showEmptyMessage;
	private OnLoadListener loadListener;
	/**
	 * Non-null while a page request is in flight; loadNextPageIfIdle uses it as a guard against a
	 * second request, and loadMenu cancels it.
	 */
	private Request<Responses.ArticleListResponse> pendingRequest;
	/**
	 * Most recent page response; its metadata.lastArticleId is the cursor for the next plain
	 * listing request.
	 */
	protected Responses.ArticleListResponse lastResponse;
	private AbsListView.OnScrollListener scrollListener;
	private SORT_BY sortBy = SORT_BY.NEWEST;

	public enum SORT_BY {
		NEWEST(0),
		ACC(1);
		
		final int type;

		SORT_BY(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	public interface OnLoadListener {
		void onLoaded(int page, Responses.ArticleListResponse response, PlugError error);
	}

	/**
	 * One list row: viewType picks the layout in getView, and article is null for empty and
	 * message rows.
	 */
	public static class ArticleItem {
		public final Article article;
		public final int viewType;

		ArticleItem(int viewType, Article article) {
			this.viewType = viewType;
			this.article = article;
		}
	}

	/**
	 * Row of type TYPE_MESSAGE whose article is null; messageViewType always equals viewType.
	 */
	public static class MessageItem extends ArticleItem {
		public final String message;
		public final int messageViewType;

		MessageItem(int viewType, String message) {
			super(viewType, null);
			this.messageViewType = viewType;
			this.message = message;
		}
	}

	public ArticlesAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Attaches this adapter and a scroll listener that both pages ahead and forwards events to the
	 * listener given to setOnScrollListener.
	 */
	public void bindListView(ListView listView) {
		listView.setAdapter(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int visibleItemIndex, int visibleItemWindowCount, int itemCount) {
				// Before the first page lands, nothing is paged or forwarded. Example: with 40
				// items and 10 visible, a first visible index of 21 gives 40 < 21 + 10 + 10, so
				// the next page is asked for.
				if (currentPage != 0) {
					// Load the next page once the list gets within 10 items of its end.
					if (itemCount < visibleItemIndex + visibleItemWindowCount + SCROLL_PREFETCH_COUNT) {
						loadNextPageIfIdle();
					}
					if (scrollListener != null) {
						scrollListener.onScroll(view, visibleItemIndex, visibleItemWindowCount, itemCount);
					}
				}
			}
		});
	}

	/**
	 * Starts the menu over from page 1 by cancelling the pending request and clearing the paging
	 * state. Rows already shown stay until page 1 arrives and handleSuccess clears them. The first
	 * call also fetches the cafe type before requesting.
	 */
	public void loadMenu(final int menuId, final boolean showProgress) {
		if (this.pendingRequest != null) {
			this.pendingRequest.cancel();
			this.pendingRequest = null;
		}
		this.menuId = menuId;
		this.currentPage = 0;
		this.menu = null;
		this.lastResponse = null;
		if (this.cafeType == null) {
			ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {
				public void onCafeInfo(Responses.CafeInfoResponse response) {
					cafeType = response.cafeType;
					requestPage(showProgress);
				}

				@Override
				public void onSuccess(Response response) {
					onCafeInfo((Responses.CafeInfoResponse) response);
				}
			});
		} else {
			requestPage(showProgress);
		}
	}

	/**
	 * Every call clears the rows, but only a non-empty keyword starts a search; an empty one
	 * leaves the list empty until another load.
	 */
	void setSearchCondition(Menu menu, String keyword, SORT_BY sortBy) {
		this.searchKeyword = keyword;
		clear();
		if (!TextUtils.isEmpty(keyword)) {
			this.sortBy = sortBy;
			loadMenu(menu.getMenuId(), true);
		}
		// Stored after loadMenu reset menu to null; if this runs before page 1 arrives,
		// handleSuccess keeps this menu instead of taking response.menu.
		this.menu = menu;
	}

	/**
	 * The query stays set for later loads, and a keyword from setSearchCondition still takes
	 * precedence in createRequest.
	 */
	void searchByQuery(int menuId, String searchQuery) {
		this.searchQuery = searchQuery;
		loadMenu(menuId, true);
	}

	private void loadNextPageIfIdle() {
		if (this.pendingRequest == null && this.currentPage != LAST_PAGE) {
			requestPage(false);
		}
	}

	private void requestPage(boolean showProgress) {
		// A menu id of -1 is requested only when SdkConfig.canSelectMenu() is true; otherwise no
		// request is made and no load callback fires.
		if (this.menuId != LAST_PAGE || SdkConfig.canSelectMenu()) {
			final int page = this.currentPage + 1;
			this.pendingRequest = createRequest(page);
			this.pendingRequest.showProgress(showProgress).execute(getContext(), new RequestListener() {
				public void handleSuccess(@NonNull Responses.ArticleListResponse response) {
					// Page 1 replaces the old rows only now, so the previous list stays visible
					// while loading.
					if (page == 1) {
						clear();
						if (menu == null) {
							menu = response.menu;
						}
					}
					addAll(toItems(response));
					lastResponse = response;
					// Example: after page 2 of a menu with more data, currentPage becomes 2. A
					// response with no articles, or with its last flag set, sets LAST_PAGE and
					// stops scroll paging.
					currentPage = isLastPage(response) ? LAST_PAGE : currentPage + 1;
				}

				// Runs after each request, success or error. It posts LoadFinishedEvent, tells the
				// load listener, then clears pendingRequest so scroll paging can continue.
				public void handleFinish(Responses.ArticleListResponse response, PlugError error) {
					EventBus.post(new ArticlesFragmentView.LoadFinishedEvent());
					if (loadListener != null) {
						loadListener.onLoaded(page, response, error);
					}
					pendingRequest = null;
				}

				@Override
				public void onFinally(Response response, PlugError error) {
					handleFinish((Responses.ArticleListResponse) response, error);
				}

				@Override
				public void onSuccess(@NonNull Response response) {
					handleSuccess((Responses.ArticleListResponse) response);
				}
			});
		}
	}

	/**
	 * Builds the rows for one response: visible notices first, then the articles, or a single
	 * empty row when the page has no articles and showEmptyMessage is false.
	 */
	private List<ArticleItem> toItems(Responses.ArticleListResponse response) {
		List<ArticleItem> articles = new ArrayList<>();
		// Notice ids hidden on this device are skipped.
		List<?> hideArticleIds = DeviceUtils.getHiddenNoticeIds(getContext());
		if (response.notices != null) {
			for (Article article : response.notices) {
				if (!hideArticleIds.contains(article.articleId)) {
					articles.add(new ArticleItem(TYPE_NOTICE, article));
				}
			}
		}
		if (response.articles.isEmpty() && !this.showEmptyMessage) {
			articles.add(new ArticleItem(TYPE_EMPTY, null));
		} else if (!response.articles.isEmpty()) {
			for (Article article : response.articles) {
				articles.add(new ArticleItem(TYPE_ARTICLE, article));
			}
		}
		return articles;
	}

	public void addMessage(String message) {
		add(new MessageItem(TYPE_MESSAGE, message));
	}

	private boolean hasSearchKeyword() {
		return !TextUtils.isEmpty(this.searchKeyword);
	}

	private boolean hasSearchQuery() {
		return !TextUtils.isEmpty(this.searchQuery);
	}

	/**
	 * An empty page always ends paging; otherwise keyword searches read metadata.isLastPage and
	 * other listings read metadata.isLast.
	 */
	private boolean isLastPage(Responses.ArticleListResponse response) {
		if (response.articles.isEmpty()) {
			return true;
		}
		return hasSearchKeyword() ? response.metadata.isLastPage : response.metadata.isLast;
	}

	/**
	 * Picks the request by search state: a keyword search paged by number and sorted by sortBy, a
	 * query search that takes no page, or the plain menu listing paged by cursor.
	 */
	protected Request<Responses.ArticleListResponse> createRequest(int page) {
		if (hasSearchKeyword()) {
			return ArticleListRequest.searchArticles(this.menuId, this.searchKeyword, page, PAGE_SIZE, this.sortBy.getType());
		}
		if (hasSearchQuery()) {
			return ArticleListRequest.queryArticles(this.searchQuery);
		}
		// -1 means no cursor; since loadMenu clears lastResponse, the first page of a listing
		// always starts from -1.
		int lastArticleId = this.lastResponse == null ? -1 : this.lastResponse.metadata.lastArticleId;
		return ArticleListRequest.listArticles(this.menuId, lastArticleId, PAGE_SIZE);
	}

	public Menu getMenu() {
		return this.menu;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).viewType;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// ListView only hands back views recycled from rows of the same type, so each case can
		// cast the tag and reuse the layout it inflated.
		switch (getItemViewType(position)) {
			case TYPE_ARTICLE:
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
				}
				ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
				if (holder == null) {
					holder = new ArticleViewHolder(convertView);
					convertView.setTag(holder);
				}
				holder.bind(getContext(), getItem(position).article, this.searchKeyword, this.cafeType);
				applyBottomPadding(position, convertView);
				return convertView;
			case TYPE_NOTICE:
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_notice, parent, false);
				}
				NoticeViewHolder noticeHolder = (NoticeViewHolder) convertView.getTag();
				if (noticeHolder == null) {
					noticeHolder = new NoticeViewHolder(convertView);
					convertView.setTag(noticeHolder);
				}
				noticeHolder.bind(getContext(), getItem(position).article);
				return convertView;
			case TYPE_EMPTY:
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
					// This padding is set only on inflation and survives recycling, because empty
					// rows have their own view type.
					int padding = SdkConfig.isLargeScreen() ? DensityUtils.dpToPx(80.0f) : DensityUtils.dpToPx(40.0f);
					convertView.setPadding(0, padding, 0, padding);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.tv_no_article_error);
				textView.setText(R.string.article_empty);
				return convertView;
			case TYPE_MESSAGE:
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
					int padding = SdkConfig.isLargeScreen() ? DensityUtils.dpToPx(80.0f) : DensityUtils.dpToPx(40.0f);
					convertView.setPadding(0, padding, 0, padding);
				}
				TextView messageText = (TextView) convertView.findViewById(R.id.tv_no_article_error);
				ArticleItem item = getItem(position);
				// Only addMessage creates TYPE_MESSAGE rows, and it always uses MessageItem.
				messageText.setText(item instanceof MessageItem ? ((MessageItem) item).message : "");
				return convertView;
			default:
				throw new IllegalStateException("지원하지 않는 view type 입니다.");
		}
	}

	/**
	 * Gives the last row 5dp of bottom padding and every other row 0, which resets views recycled
	 * from the last position.
	 */
	private void applyBottomPadding(int position, View convertView) {
		int bottomPadding = position == getCount() - 1 ? DensityUtils.dpToPx(5.0f) : 0;
		convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingLeft(), bottomPadding);
	}

	public void setLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	/**
	 * Linear scan that returns the first row whose article has this id, or null; empty and message
	 * rows are skipped.
	 */
	private ArticleItem findItemByArticleId(int articleId) {
		for (int i = 0; i < getCount(); i++) {
			ArticleItem item = getItem(i);
			if (item.article != null && item.article.articleId == articleId) {
				return item;
			}
		}
		return null;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

	public void setShowEmptyMessage(boolean showEmptyMessage) {
		this.showEmptyMessage = showEmptyMessage;
	}

	/**
	 * The handlers below receive events only while the fragment keeps this adapter registered on
	 * the bus. A matching ArticleUpdatedEvent removes that article's row.
	 */
	@Subscribe
	public void onArticleDeleted(ArticleUpdatedEvent event) {
		ArticleItem targetItem = findItemByArticleId(event.articleId);
		if (targetItem != null) {
			remove(targetItem);
			notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onArticleSaved(WriteFragmentView.ArticleSaveEvent event) {
		// Reloads from page 1 when the saved article belongs to this menu or the list shows all
		// articles.
		if (this.menuId == event.response.menuId || this.menuId == Menu.ALL_ARTICLES_MENU_ID) {
			loadMenu(this.menuId, true);
		}
	}

	/**
	 * On a successful comment edit, copies the server's total comment count into the matching row.
	 */
	@Subscribe
	public void onCommentResult(CommentInputPresenter.CommentResult event) {
		if (event.editResponse != null && event.editResponse.success) {
			ArticleItem targetItem = findItemByArticleId(event.comment.articleId);
			if (targetItem != null) {
				targetItem.article.commentCount = ((CommentEditRequest.CommentEditResponse.CommentWriteData) event.editResponse.result).count.total;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies the new like count and liked state into the matching row, so its holder shows them on
	 * the next bind.
	 */
	@Subscribe
	public void onLikeChanged(ArticleLikeRequest.LikeEvent event) {
		ArticleItem targetItem = findItemByArticleId(event.articleId);
		if (targetItem != null) {
			targetItem.article.likeCount = event.count;
			targetItem.article.likeIt = event.isReacted;
			notifyDataSetChanged();
		}
	}
}
