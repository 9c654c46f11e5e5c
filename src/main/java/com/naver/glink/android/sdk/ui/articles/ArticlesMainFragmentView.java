/*
 * Shows an article list whose header holds a horizontal strip of popular articles and a menu
 * selector of radio buttons, with pull-to-refresh. onViewCreated builds the header, both adapters
 * and their listeners, then calls loadData, which fetches the config, refreshes the selector and
 * the resolved menuId, and asks ArticlesAdapter to load that menu. The first successful config
 * installs a checked-change listener, so later tab picks choose a new menuId, prepare scroll
 * restoration and reload. While the list scrolls, the selector moves between the list header and a
 * pinned spot in scrollLayout, and the fields menuId, restoreScroll and savedScrollTop carry state
 * between these callbacks.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.parent.PlugListFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.widget.HorizontalListView;
import com.naver.glink.android.sdk.ui.widget.MenuRadioButton;
import com.naver.glink.android.sdk.ui.widget.ScrollListenerLayout;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

public class ArticlesMainFragmentView extends PlugListFragmentView {

	/**
	 * Bundle key written by newInstance and read back in onViewCreated.
	 */
	private static final String MENU_ID_ARG = "com.naver.glink.ARG_MENU_ID";

	/**
	 * Menu whose articles the adapter loads: first taken from the arguments, then replaced by
	 * selectMenu once the config resolves the checked radio button.
	 */
	private int menuId = Menu.ALL_ARTICLES_MENU_ID;

	private ViewGroup headerContainer;
	private ScrollListenerLayout scrollLayout;
	private SwipeRefreshLayout refreshLayout;

	private ArticlesAdapter adapter;
	private HorizontalListView popularList;
	private PopularAdapter popularAdapter;

	private RadioGroup menuRadioGroup;
	private View menuSelector;
	/**
	 * Created on the first updateMenu only and set again on each later config load, so repeated
	 * loads reuse one listener instead of building new ones.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener;

	/**
	 * Set by the checked listener just before a menu switch, then read and reset to false and 0 at
	 * the end of every onLoaded.
	 */
	private boolean restoreScroll = false;
	private int savedScrollTop = 0;

	public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
		Bundle args = new Bundle();
		args.putInt(MENU_ID_ARG, menuId);
		ArticlesMainFragmentView fragment = new ArticlesMainFragmentView(context);
		fragment.setArguments(args);
		return fragment;
	}

	public ArticlesMainFragmentView(Context context) {
		super(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the adapter receives bus events only while
		// resumed.
		EventBus.register(adapter);

		// logSceneEnter runs both here and in onStart; it logs nothing until addMenuSelector has
		// created the radio group.
		logSceneEnter();
	}

	@Override
	public void onStart() {
		super.onStart();

		logSceneEnter();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.unregister(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_articles_main, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			menuId = args.getInt(MENU_ID_ARG, Menu.ALL_ARTICLES_MENU_ID);
		}

		// The list is passed only for layout params (attach is false); addHeaderView then makes
		// the header list position 0, which the scroll and restore logic below relies on.
		headerContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_articles_main_header, getListView(), false);
		setupPopularList(headerContainer);
		getListView().addHeaderView(headerContainer);

		scrollLayout = (ScrollListenerLayout) view.findViewById(R.id.article_list_scroll_view);
		scrollLayout.setEnable(true);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});

		adapter = new ArticlesAdapter(getContext());
		adapter.setLoadListener(new ArticlesAdapter.OnLoadListener() {
			@Override
			public void onLoaded(int page, Responses.ArticleListResponse response, PlugError e) {
				TabNavigator.stopLoading();

				if (response != null
						&& response.getError() != null) {
					adapter.clear();
					adapter.addMessage(response.getError().errorMessage);
				} else
				if (e != null) {
					getListView().setVisibility(View.GONE);
					showError(e);
				} else {
					hideError();
					getListView().setVisibility(View.VISIBLE);
				}

				refreshLayout.setRefreshing(false);

				// With a nonzero saved offset the header goes back to where it was, e.g. a top of
				// -120 px is restored with setSelectionFromTop(0, -120); with 0 the list
				// smooth-scrolls over 70 ms so row 1 sits 48 dp below the top.
				if (restoreScroll) {
					if (savedScrollTop != 0) {
						getListView().setSelectionFromTop(0, savedScrollTop);
					} else {
						getListView().smoothScrollToPositionFromTop(1, DensityUtils.dpToPx(48f), 70);
					}
				}
				// Reset after every load so a later refresh or page load never repeats the
				// restore.
				restoreScroll = false;
				savedScrollTop = 0;
			}
		});

		adapter.bindListView(getListView());
		adapter.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Position 0 is the header and 1 the first article row. Scrolling from 1 to 2
				// moves the selector out of the header into the pinned spot; scrolling back to 1
				// returns it. The isPinned checks make each move happen once per crossing, and the
				// getParent null checks avoid adding a view that still has a parent.
				if (firstVisibleItem <= 1 && scrollLayout.isPinned()) {
					scrollLayout.unpin(menuSelector);
					if (menuSelector != null && menuSelector.getParent() == null) {
						headerContainer.addView(menuSelector);
					}
					scrollLayout.setEnable(false);
					scrollLayout.reset();
				} else if (firstVisibleItem > 1 && !scrollLayout.isPinned()) {
					headerContainer.removeView(menuSelector);
					if (menuSelector != null && menuSelector.getParent() == null) {
						scrollLayout.pin(menuSelector);
					}
					scrollLayout.setEnable(true);
				}
			}
		});

		// The write button gets menuId as it stands now; logWriteClick instead reads the radio
		// button checked at click time.
		ArticleButtons.setupWriteButton(view.findViewById(R.id.article_write), menuId, new ArticleButtons.WriteClickListener() {
			@Override
			public void onWriteClick() {
				logWriteClick();
			}
		});

		// No checked-change listener exists yet, so the initial check in addMenuSelector starts no
		// load; loadData does.
		addMenuSelector(headerContainer);
		loadData();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Header and message rows are not ArticleItem, so only article rows open an article.
		if (l.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
			TabNavigator.showArticle(((ArticlesAdapter.ArticleItem) l.getItemAtPosition(position)).article.articleId);
		}
	}

	@Override
	public void loadData() {
		ArticleRequests.requestConfig(getContext(), new RequestListener() {
			@Override
			public void onSuccess(@NonNull Response response) {
				final Responses.ConfigResponse data = (Responses.ConfigResponse) response;
				// The response can arrive after the view has left the window; nothing is touched
				// in that case.
				if (!isAttachedToWindow()) {
					return;
				}

				// updateMenu runs before loadMenu, so the load below uses the menuId resolved from
				// this config.
				if (menuSelector != null) {
					updateMenu(data);
				}
				TabNavigator.showProgress();
				getListView().clearChoices();

				// The strip is shown at once but may be hidden again by the popular load listener
				// when the result is empty.
				if (data.popularArticle) {
					popularAdapter.load();
					popularList.setVisibility(View.VISIBLE);
				} else {
					popularList.setVisibility(View.GONE);
				}

				adapter.loadMenu(menuId, false);
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				// Only the failure path stops the refresh spinner here; on success it stops in the
				// articles onLoaded.
				showError(error);
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinally(Response response, PlugError error) {
				// Runs for both success and failure, so the tab loading indicator always ends.
				TabNavigator.stopLoading();
			}
		});
	}

	private void setupPopularList(View container) {
		popularList = (HorizontalListView) container.findViewById(R.id.popular_list);
		// An item with an article opens it; an item without one opens the full popular list.
		popularList.requestLayout();
		popularList.setDividerWidth(DensityUtils.dpToPx(2f));
		popularList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (popularList.getItemAtPosition(position) instanceof PopularAdapter.PopularItem) {
					PopularAdapter.PopularItem item = (PopularAdapter.PopularItem) popularList.getItemAtPosition(position);
					if (item.article != null) {
						TabNavigator.showArticle(item.article.articleId);
					} else {
						TabNavigator.showPopularArticles(false);
					}
				}
			}
		});
		popularAdapter = new PopularAdapter(getContext());
		popularList.setAdapter(popularAdapter);
		// Hides the strip when the response is null, which includes a failed load, or has no
		// articles.
		popularAdapter.setLoadListener(new PopularAdapter.PopularLoadListener() {
			@Override
			public void onLoaded(Responses.ArticleListResponse response, PlugError e) {
				if (response == null
						|| response.articles.isEmpty()) {
					popularList.setVisibility(View.GONE);
				} else {
					popularList.setVisibility(View.VISIBLE);
				}
			}
		});
		// Disables swipe refresh while the strip scrolls sideways, so a horizontal drag cannot
		// trigger a vertical refresh.
		popularList.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});
		popularList.setOnCustomTouchEvent(new HorizontalListView.TouchEventListener() {
			@Override
			public void onTouch() {
				// Asks the parents not to steal touch events from the strip once it is touched.
				popularList.requestDisallowInterceptTouchEvent(true);
			}
		});
		SdkConfig.getTheme().apply(popularList);
	}

	private void addMenuSelector(final ViewGroup headerContainer) {
		// Inflated without a parent so it can be moved between the header and the pinned spot in
		// scrollLayout.
		menuSelector = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_menu_selector, null, false);

		menuRadioGroup = (RadioGroup) menuSelector.findViewById(R.id.articles_menu_radio_group);
		RadioButton all = (RadioButton) menuSelector.findViewById(R.id.articles_menu_all_article);
		MenuRadioButton notice = (MenuRadioButton) menuSelector.findViewById(R.id.articles_menu_notice);
		MenuRadioButton event = (MenuRadioButton) menuSelector.findViewById(R.id.articles_menu_event);
		MenuRadioButton tip = (MenuRadioButton) menuSelector.findViewById(R.id.articles_menu_tip);
		SdkConfig.getTheme().applyThemeColor(all, false);
		SdkConfig.getTheme().applyThemeColor(notice, false);
		SdkConfig.getTheme().applyThemeColor(event, false);
		SdkConfig.getTheme().applyThemeColor(tip, false);


		menuSelector.findViewById(R.id.menu_list_button).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				ArticleMenuDialogs.show(getContext(), menuId, new ArticleMenuDialogs.MenuSelectListener() {
					@Override
					public void onMenuSelected(Menu menu) {
						TabNavigator.showMenu(menu.getMenuId(), true, false);
					}
				});
			}
		});

		menuSelector.findViewById(R.id.search).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				TabNavigator.showSearch();
			}
		});

		// Notice is checked first, so the first config resolves menuId to noticeMenuId.
		menuRadioGroup.check(R.id.articles_menu_notice);
		headerContainer.addView(menuSelector);
	}

	private void updateMenu(final Responses.ConfigResponse data) {
		if (data == null) {
			return;
		}

		if (menuSelector == null) {
			return;
		}

		RadioGroup group = (RadioGroup) menuSelector.findViewById(R.id.articles_menu_radio_group);
		MenuRadioButton notice = (MenuRadioButton) menuSelector.findViewById(R.id.articles_menu_notice);
		MenuRadioButton event = (MenuRadioButton) menuSelector.findViewById(R.id.articles_menu_event);
		MenuRadioButton tip = (MenuRadioButton) menuSelector.findViewById(R.id.articles_menu_tip);

		notice.setNewVisible(data.hasNewNoticeArticle);
		event.setNewVisible(data.hasNewEventArticle);

		// A tip id of -1 hides the tip button.
		if (data.tipMenuId == -1) {
			tip.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.VISIBLE);
		}

		// Resolves menuId from the button checked now: notice on the first load, the user's choice
		// later.
		int selectedId = group.getCheckedRadioButtonId();
		selectMenu(selectedId, data);

		if (checkedListener == null) {
			checkedListener = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
					restoreScroll = false;
					savedScrollTop = 0;

					// If the list has rows and the header is still its first child, the menu
					// switch keeps the position: restoreScroll comes from SdkConfig and
					// savedScrollTop from the header top (negative when partly scrolled off).
					// Otherwise the rows are cleared and the selector is put back into the header,
					// so the new list starts from the top.
					if (adapter.getCount() > 0
							&& getListView().getChildAt(0) == headerContainer) {
						restoreScroll = SdkConfig.shouldRestoreScroll();
						if (headerContainer.getTop() != 0) {
							savedScrollTop = headerContainer.getTop();
						}
					} else {
						adapter.clear();
						scrollLayout.unpin(menuSelector);
						if (menuSelector.getParent() == null) {
							headerContainer.addView(menuSelector);
						}
					}

					// The latest config, since this listener outlives the load that created it.
					selectMenu(checkedId, ArticleRequests.getConfig());
					TabNavigator.showProgress();
					adapter.loadMenu(menuId, false);
					logSceneEnter();
				}
			};
		}
		group.setOnCheckedChangeListener(checkedListener);
	}

	private void selectMenu(int selectedId, final Responses.ConfigResponse data) {
		// An id matching no button, such as -1 for no check, leaves menuId unchanged.
		if (selectedId == R.id.articles_menu_all_article) {
			menuId = Menu.ALL_ARTICLES_MENU_ID;
		} else if (selectedId == R.id.articles_menu_notice) {
			menuId = data.noticeMenuId;
		} else if (selectedId == R.id.articles_menu_event) {
			menuId = data.eventMenuId;
		} else if (selectedId == R.id.articles_menu_tip) {
			menuId = data.tipMenuId;
		}
	}

	private void logWriteClick() {
		// Logs a click event for the checked tab; nothing is logged when no button is checked.
		if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
			JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_NOTICE_POST);
		} else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
			JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_EVENT_POST);
		} else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
			JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_TIP_POST);
		} else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
			JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_LIST_ALL_POST);
		}
	}

	private void logSceneEnter() {
		// Skips logging until addMenuSelector has created the radio group.
		if (menuRadioGroup != null) {
			if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
				JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_NOTICE);
			} else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
				JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_EVENT);
			} else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
				JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_TIP);
			} else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
				JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_ALL);
			}
		}
	}
}
