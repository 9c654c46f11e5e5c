/*
 * Lists popular articles under a header that shows a menu name and a menu-list button. onResume
 * registers the adapter on the event bus and calls loadData, which requests the config and on
 * success hides the header and list before running searchByQuery(-4, "A") on ArticlesAdapter. The
 * adapter's load listener then shows the error view or the list, and binds the header from the
 * response. Pull-to-refresh runs the same query directly, and onPause unregisters the adapter.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

/**
 * Popular articles list, reloaded on every resume. Its header is shown only after a load reports
 * page 1.
 */
public class PopularArticlesFragment extends PlugListFragmentView {

	private static final String TAB_TYPE_ARG = "com.naver.glink.ARG_TAB_TYPE";

	private static final String MENU_ID_ARG = "com.naver.glink.ARG_MENU_ID";
	private static final String BACK_BUTTON_ARG = "com.naver.glink.ARG_BACK_BUTTON";

	private View headerView;
	private SwipeRefreshLayout refreshLayout;

	private ArticlesAdapter adapter;

	public PopularArticlesFragment(Context context) {
		super(context);
	}

	public static PopularArticlesFragment newInstance(Context context) {
		// The arguments Bundle is left empty.
		PopularArticlesFragment fragment = new PopularArticlesFragment(context);
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_articles, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The list is passed only for layout params; addHeaderView attaches the header as position
		// 0.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
		getListView().addHeaderView(headerView);

		adapter = new ArticlesAdapter(getContext());
		// The menu header is filled and shown only when page is 1. loadData hides the header
		// again before each request.
		adapter.setLoadListener(new ArticlesAdapter.OnLoadListener() {
			@Override
			public void onLoaded(int page, Responses.ArticleListResponse response, PlugError e) {
				// When both a request error and a response error exist, the request error is
				// shown; the spinner stops in every case.
				if ((response != null && response.getError() != null)
							|| e != null) {
					showError(e != null ? e : response.getError());
				} else {
					hideError();
					if (page == 1) {
						bindMenuHeader(headerView, response);
						headerView.setVisibility(View.VISIBLE);
					}
					getListView().setVisibility(View.VISIBLE);
				}
				refreshLayout.setRefreshing(false);
			}
		});
		adapter.bindListView(getListView());

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh skips the config request and repeats the same query as loadData.
				getListView().clearChoices();
				// Choices are cleared first so no earlier row stays marked after the reload.
				adapter.searchByQuery(-4, "A");
			}
		});

		setupButtons(view);
	}

	private void setupButtons(View main) {
		// Adds a back button and a write button that is always visible and set up with menu id -1.
		ArticleButtons.setupBackButton(main.findViewById(R.id.back), true);

		View write = main.findViewById(R.id.article_write);
		write.setVisibility(View.VISIBLE);
		ArticleButtons.setupWriteButton(write, -1, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register and unregister are paired across onResume and onPause, and every resume starts
		// a fresh load.
		EventBus.register(adapter);
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.unregister(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (l.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
			TabNavigator.showArticle(((ArticlesAdapter.ArticleItem) l.getItemAtPosition(position)).article.articleId);
		}
	}

	@Override
	public void loadData() {
		// When detached, no request is made at all.
		if (!isAttachedToWindow()) {
			return;
		}

		ArticleRequests.requestConfig(getContext(), new RequestListener() {
			@Override
			public void onSuccess(@NonNull Response response) {
				// Hiding the list and header first keeps stale rows from showing until onLoaded
				// makes them visible again.
				headerView.setVisibility(View.GONE);
				getListView().setVisibility(View.GONE);
				getListView().clearChoices();

				adapter.searchByQuery(-4, "A");
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				// On failure only the error view is shown; the list stays as it was.
				showError(error);
			}
		});
	}

	/**
	 * Expects data.menu to be set; it is called only from the page 1 branch.
	 */
	private void bindMenuHeader(View headerView, final Responses.ArticleListResponse data) {
		TextView menuName = (TextView) headerView.findViewById(R.id.menu_name);
		menuName.setText(data.menu.getMenuName());

		headerView.findViewById(R.id.menu_list_button).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// The dialog opens with menu id -1, and the chosen menu is opened through
				// TabNavigator.
				ArticleMenuDialogs.show(getContext(), -1, new ArticleMenuDialogs.MenuSelectListener() {
					@Override
					public void onMenuSelected(Menu menu) {
						TabNavigator.showMenu(menu.getMenuId(), true, false);
					}
				});
			}
		});
	}
}
