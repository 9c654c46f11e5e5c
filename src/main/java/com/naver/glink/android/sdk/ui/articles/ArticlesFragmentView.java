/*
 * Shows one menu's article list with a header, swipe-to-refresh, and write and back buttons,
 * leaving paging to ArticlesAdapter. onCreate reads the menu id and back-button flag, and
 * onViewCreated builds the header, adapter and refresh layout. onStart registers the adapter on
 * the event bus and calls setMenuId, which loads data. loadData checks cafe info, hides the header
 * and list, and asks the adapter for page 1; the adapter's load listener shows them again once a
 * page arrives, or shows the error.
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
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

public class ArticlesFragmentView extends PlugListFragmentView {
	private static final String MENU_ID_ARG = "com.naver.glink.ARG_MENU_ID";
	private static final String BACK_BUTTON_ARG = "com.naver.glink.ARG_BACK_BUTTON";
	private int menuId;
	private boolean showBackButton;
	private ArticlesAdapter adapter;
	private View headerView;
	private SwipeRefreshLayout refreshLayout;

	/* Posted on the event bus whenever an article page request finishes. */
	static class LoadFinishedEvent {
		LoadFinishedEvent() {
		}
	}

	public ArticlesFragmentView(Context context) {
		super(context);
	}

	/**
	 * These keys are read back in onCreate.
	 */
	public static ArticlesFragmentView newInstance(Context context, int menuId, boolean showBackButton) {
		ArticlesFragmentView view = new ArticlesFragmentView(context);
		Bundle bundle = new Bundle();
		bundle.putInt(MENU_ID_ARG, menuId);
		bundle.putBoolean(BACK_BUTTON_ARG, showBackButton);
		view.setArguments(bundle);
		return view;
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		if (getArguments() != null) {
			this.menuId = getArguments().getInt(MENU_ID_ARG);
			this.showBackButton = getArguments().getBoolean(BACK_BUTTON_ARG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_articles, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is a ListView header, so positions in onListItemClick count it too.
		this.headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
		getListView().addHeaderView(this.headerView);
		this.adapter = new ArticlesAdapter(getContext());
		this.adapter.setLoadListener(new ArticlesAdapter.OnLoadListener() {
			@Override
			public void onLoaded(int page, Responses.ArticleListResponse response, PlugError error) {
				if (error != null) {
					showError(error);
					refreshLayout.setRefreshing(false);
					return;
				}
				hideProgress();
				// Only page 1 fills the header; later pages just append rows.
				if (page == 1) {
					bindMenuHeader(headerView, response);
					headerView.setVisibility(View.VISIBLE);
				}
				getListView().setVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(false);
			}
		});
		this.adapter.bindListView(getListView());
		this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		this.refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
		this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListView().clearChoices();
				// No progress dialog here because the swipe indicator already shows. Unlike
				// loadData, this skips the cafe-info check.
				adapter.loadMenu(menuId, false);
			}
		});
		setupButtons(view);
	}

	private void setupButtons(View rootView) {
		View back = rootView.findViewById(R.id.back);
		ArticleButtons.setupBackButton(back, this.showBackButton);
		View write = rootView.findViewById(R.id.article_write);
		write.setVisibility(View.VISIBLE);
		ArticleButtons.setupWriteButton(write, this.menuId, new ArticleButtons.WriteClickListener() {
			@Override
			public void onWriteClick() {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter's bus handlers run only between onStart and onStop.
		EventBus.register(this.adapter);
		// Loads on the first start, while the adapter is still empty; a later start with rows
		// already present keeps them.
		setMenuId(this.menuId);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.unregister(this.adapter);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The header row is not an ArticleItem, so instanceof filters it out.
		if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
			ArticlesAdapter.ArticleItem item = (ArticlesAdapter.ArticleItem) listView.getItemAtPosition(position);
			// Empty and message rows carry no article.
			if (item.article != null) {
				TabNavigator.showArticle(item.article.articleId);
			}
		}
	}

	public void setMenuId(int menuId) {
		// Example: with menu 5 showing rows, setMenuId(5) returns at once, while setMenuId(7), or
		// 5 with no rows yet, reloads.
		boolean isEmpty = this.adapter.getCount() <= 0;
		if (!isEmpty && this.menuId == menuId) {
			return;
		}
		this.menuId = menuId;
		loadData();
	}

	@Override
	public void loadData() {
		// Loads nothing while detached.
		if (isAttachedToWindow()) {
			ArticleRequests.requestCafeInfo(getContext(), new RequestListener() {
				public void onCafeInfo(@NonNull Responses.CafeInfoResponse response) {
					// -1 means no menu is set, so a message is shown instead of the list.
					if (menuId == -1) {
						showMessage(R.string.no_menu_setting_message);
						return;
					}
					// Event and notice menus never show a back button; other menus follow the
					// argument.
					if (menuId == response.eventMenuId || menuId == response.noticeMenuId) {
						findViewById(R.id.back).setVisibility(View.GONE);
					} else {
						findViewById(R.id.back).setVisibility(showBackButton ? View.VISIBLE : View.GONE);
					}
					// Hidden until onLoaded receives page 1.
					headerView.setVisibility(View.GONE);
					getListView().setVisibility(View.GONE);
					getListView().clearChoices();
					adapter.loadMenu(menuId, true);
				}

				@Override
				public void onFailure(@NonNull PlugError error) {
					showError(error);
				}

				@Override
				public void onSuccess(@NonNull Response response) {
					onCafeInfo((Responses.CafeInfoResponse) response);
				}
			});
		}
	}

	private void bindMenuHeader(View header, Responses.ArticleListResponse response) {
		TextView menuText = (TextView) header.findViewById(R.id.menu_name);
		// Names the header from the response's menu, not from the adapter's getMenu.
		menuText.setText(response.menu.getMenuName());
		header.findViewById(R.id.menu_list_button).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				// This button always navigates to the chosen menu through TabNavigator.
				ArticleMenuDialogs.show(getContext(), menuId, new ArticleMenuDialogs.MenuSelectListener() {
					@Override
					public void onMenuSelected(Menu menu) {
						TabNavigator.showMenu(menu.getMenuId(), true, false);
					}
				});
			}
		});
		// With menu selection on, tapping the name also opens the dialog, but it switches the menu
		// inside this view through setMenuId.
		if (SdkConfig.canSelectMenu()) {
			menuText.setCompoundDrawablePadding(DensityUtils.dpToPx(6.0f));
			menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
			menuText.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					ArticleMenuDialogs.show(getContext(), menuId, new ArticleMenuDialogs.MenuSelectListener() {
						@Override
						public void onMenuSelected(Menu menu) {
							setMenuId(menu.getMenuId());
						}
					});
				}
			});
		}
	}
}
