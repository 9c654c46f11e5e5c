/*
 * Hosts the main screen: a side list of five tabs and a content area where each tab's fragment is
 * shown. On first creation it adds the menu fragment, sizes the tab list, then fetches cafe data;
 * only after that reply, or a failure, does loadTabs build the tabs and select the start tab.
 * showTab adds a tab's fragment the first time it is chosen and hides the others. The menu
 * fragment is shown only with the MENU tab. Tab fragments that implement TabFragment are told when
 * they are hidden or shown. Opening PROFILE without a login first shows a login dialog, and
 * loginPending stops a second dialog from opening.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.ui.dialog.DialogListener;
import com.naver.glink.android.sdk.ui.parent.ActivityState;
import com.naver.glink.android.sdk.ui.parent.BaseFragment;
import com.naver.glink.android.sdk.ui.parent.TabFragment;
import com.naver.glink.android.sdk.util.LoginHelper;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
	private static final String ARG_START_TAB_TYPE = "com.naver.glink.ARG_START_TAB_TYPE";
	/**
	 * Tag under which the menu fragment is added; getFragmentTags returns it so removeFragments
	 * can find the menu fragment.
	 */
	private static final String MENU_FRAGMENT_TAG = "com.naver.glink.MENU_FRAGMENT_TAG";

	/**
	 * Stays null until the cafe reply arrives, so selectTab and findTab must not run before
	 * loadTabs has built the list.
	 */
	private List<Tab> tabs;
	private ListView tabsView;
	private MenuFragment menuFragment;
	private Tab.Type startTabType = Tab.Type.HOME;
	/**
	 * Null means the cafe data has not arrived yet; on failure a null-response object is stored
	 * instead, so loadTabs still builds tabs rather than requesting again.
	 */
	private Responses.CafeResponse cafeResponse;
	/**
	 * Holds the previous tab while showTab runs and is null before the first tab has been shown.
	 */
	private Tab.Type currentTabType;
	/**
	 * True while a login dialog or login flow started from the PROFILE tab is still open.
	 */
	private boolean loginPending;

	public static MainFragment newInstance(Tab.Type tabType) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_START_TAB_TYPE, tabType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Gives six tags: the menu tag followed by one tag per tab type, in enum order.
	 */
	public static List<String> getFragmentTags() {
		List<String> list = new ArrayList<>();
		list.add(MENU_FRAGMENT_TAG);
		for (Tab.Type type : Tab.Type.values()) {
			list.add(type.fragmentTag);
		}
		return list;
	}

	/**
	 * Removes only those tagged fragments the manager currently holds, all in a single
	 * transaction.
	 */
	public static void removeFragments(FragmentManager fragmentManager) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (String tag : getFragmentTags()) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				transaction.remove(fragment);
			}
		}
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			startTabType = (Tab.Type) getArguments().get(ARG_START_TAB_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After a restore the tab fragments held in tabs do not exist, so Glink is stopped instead
		// of rebuilding the screen.
		if (savedInstanceState != null) {
			Glink.stop(getActivity());
			return;
		}

		menuFragment = MenuFragment.newInstance();
		getFragmentManager().beginTransaction().add(R.id.menus_container, menuFragment, MENU_FRAGMENT_TAG).commit();

		tabsView = (ListView) view.findViewById(R.id.tabs_view);

		// 탭 목록의 너비를 Glink 뷰 크기에 맞춤
		ViewGroup.LayoutParams params = tabsView.getLayoutParams();
		params.width = Glink.getGlinkViewSize().tabSize;
		tabsView.setLayoutParams(params);

		loadTabs();
	}

	/**
	 * Runs in two passes: the first call sends the cafe request and returns; the listener stores
	 * the reply, or a null response on failure, and calls this again to build the tabs.
	 */
	private void loadTabs() {
		if (cafeResponse == null) {
			Requests.cafeRequest().execute(getActivity(), new RequestListener() {
				public void onCafeLoaded(Responses.CafeResponse cafeResponse) {
					MainFragment.this.cafeResponse = cafeResponse;
					loadTabs();
				}

				public void onCafeFailed(Responses.CafeResponse response, VolleyError e) {
					MainFragment.this.cafeResponse = Responses.CafeResponse.nullResponse();
					loadTabs();
				}

				@Override
				public void onFailure(Response response, VolleyError error) {
					onCafeFailed((Responses.CafeResponse) response, error);
				}

				@Override
				public void onSuccess(Response response) {
					onCafeLoaded((Responses.CafeResponse) response);
				}
			});
			return;
		}
		// The cafe data can arrive after the screen has been detached; no tabs are built then.
		if (getActivity() == null) {
			return;
		}

		tabs = new ArrayList<>();
		// List order fixes the row positions: HOME 0, NOTICE 1, EVENT 2, MENU 3, PROFILE 4. A
		// click at position 2 maps back through tabs.get to EVENT.
		tabs.add(createTab(Tab.Type.HOME, HomeFragment.newInstance(), false));
		tabs.add(createTab(Tab.Type.NOTICE, BoardFragment.newInstance(Tab.Type.NOTICE, cafeResponse.noticeMenuId), cafeResponse.hasNewNoticeArticle));
		tabs.add(createTab(Tab.Type.EVENT, BoardFragment.newInstance(Tab.Type.EVENT, cafeResponse.eventMenuId), cafeResponse.hasNewEventArticle));
		// The MENU board starts with menu id -1; a real menu is set later by onMenuSelected.
		tabs.add(createTab(Tab.Type.MENU, BoardFragment.newInstance(Tab.Type.MENU, -1), false));
		tabs.add(createTab(Tab.Type.PROFILE, ProfileFragment.newInstance(false), false));

		tabsView.setAdapter(new TabAdapter(getActivity(), tabs));
		tabsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectTab(tabs.get(position).type);
			}
		});

		selectTab(startTabType);
	}

	private static Tab createTab(Tab.Type type, Fragment fragment, boolean hasNewArticle) {
		return new Tab(type, fragment, hasNewArticle);
	}

	@Subscribe
	public void onMenuSelected(MenuFragment.MenuEvent e) {
		((BoardFragment) findTab(Tab.Type.MENU).fragment).showMenu(e.menu.getMenuId());
		getFragmentManager().beginTransaction().hide(menuFragment).commit();
	}

	public void selectTab(Tab.Type type) {
		showTab(findTab(type));
	}

	private void showTab(Tab tab) {
		// 프로필 탭이면서 로그인하지 않은 경우
		if (tab.type == Tab.Type.PROFILE && !LoginHelper.isLoggedIn((Context) getActivity())) {
			// The ListView has already moved its check to the clicked PROFILE row, so the check
			// goes back to the tab still in view.
			tabsView.setItemChecked(indexOfTab(currentTabType), true);
			if (loginPending) {
				return;
			}
			loginPending = true;
			LoginHelper.login(getActivity(), new LoginResultHandler(this, tab.type))
					.setMessage("네이버 아이디로 로그인 해주세요.", new DialogListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any button other than the positive one cancels: the screen falls
							// back to the current tab, or HOME if none has been shown yet, and
							// selects it again.
							if (which != DialogInterface.BUTTON_POSITIVE) {
								loginPending = false;
								Tab.Type tabType = currentTabType == null ? Tab.Type.HOME : currentTabType;
								tabsView.setItemChecked(indexOfTab(tabType), true);
								selectTab(tabType);
							}
						}

						@Override
						public void onClose(DialogInterface dialog) {
							super.onClose(dialog);
							loginPending = false;
						}
					}).show();
			return;
		}

		// These calls run before the fragment transaction, on every tab switch that gets past the
		// login check.
		prepareTabChange();
		ActivityState.reset(getActivity());
		ActivityState.apply(getActivity());

		tabsView.setItemChecked(tabs.indexOf(tab), true);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (Tab item : tabs) {
			if (item.fragment == null) {
				continue;
			}
			if (item.equals(tab)) {
				// A fragment is looked up by its tag to learn whether it was added before: the
				// first time it is added to the content area, and after that it is only shown.
				if (getFragmentManager().findFragmentByTag(item.type.fragmentTag) == null) {
					transaction.add(R.id.tab_contents, item.fragment, item.type.fragmentTag);
				} else {
					transaction.show(item.fragment);
				}
			} else {
				// Fragments never added are skipped, so only tabs opened earlier get hidden.
				if (getFragmentManager().findFragmentByTag(item.type.fragmentTag) != null) {
					transaction.hide(item.fragment);
				}
			}
		}
		// The menu fragment appears only with the MENU tab; refresh runs on every switch to it.
		if (tab.type == Tab.Type.MENU) {
			transaction.show(menuFragment);
			menuFragment.refresh();
		} else {
			transaction.hide(menuFragment);
		}
		transaction.commitAllowingStateLoss();
		// currentTabType still holds the old tab here. Going from HOME to EVENT, HOME gets
		// onTabHidden, EVENT gets onTabShown, and then EVENT becomes current. Choosing the same
		// tab again calls both on one fragment.
		Tab currentTab = findTab(currentTabType);
		if (currentTab != null && currentTab.fragment instanceof TabFragment) {
			((TabFragment) currentTab.fragment).onTabHidden();
		}
		if (tab.fragment instanceof TabFragment) {
			((TabFragment) tab.fragment).onTabShown();
		}
		currentTabType = tab.type;
	}

	private Tab findTab(Tab.Type type) {
		for (Tab tab : tabs) {
			if (tab.type == type) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * Returns -1 when no tab has that type, including a null type.
	 */
	private int indexOfTab(Tab.Type type) {
		return tabs.indexOf(findTab(type));
	}

	public Tab.Type getCurrentTabType() {
		return currentTabType;
	}

	/**
	 * Holds the fragment weakly so an open login does not keep it alive. The result is ignored
	 * once the fragment is gone or detached. Success selects the tab that asked for login, and
	 * failure only clears loginPending.
	 */
	private static class LoginResultHandler extends OAuthLoginHandler {
		private final WeakReference<MainFragment> fragmentRef;
		private final Tab.Type targetTab;

		LoginResultHandler(MainFragment fragment, Tab.Type targetTab) {
			this.fragmentRef = new WeakReference<>(fragment);
			this.targetTab = targetTab;
		}

		@Override
		public void run(boolean success) {
			MainFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.loginPending = false;
			if (success) {
				fragment.selectTab(targetTab);
			}
		}
	}

	/**
	 * Pairs a tab type with the fragment it shows and whether its row shows the new-article badge.
	 */
	public static class Tab extends BaseModel {
		public enum Type {
			HOME(R.drawable.gl_navi1),
			NOTICE(R.drawable.gl_navi2),
			EVENT(R.drawable.gl_navi3),
			MENU(R.drawable.gl_navi4),
			PROFILE(R.drawable.gl_navi5);

			public final int iconRes;
			public final String fragmentTag;

			Type(int iconRes) {
				this.iconRes = iconRes;
				// For HOME this gives "HOME:com.naver.glink.android.sdk.ui.MainFragment$Tab$Type",
				// because the constants have no bodies and getClass is the enum class itself.
				fragmentTag = name() + ":" + getClass().getName();
			}
		}

		public final Type type;
		public final Fragment fragment;
		public final boolean hasNewArticle;

		Tab(Type type, Fragment fragment, boolean hasNewArticle) {
			this.type = type;
			this.fragment = fragment;
			this.hasNewArticle = hasNewArticle;
		}
	}

	/**
	 * Non-static so that getView can use the fragment's getActivity when sizing the badge.
	 */
	private class TabAdapter extends ArrayAdapter<Tab> {
		public TabAdapter(Context context, List<Tab> tabs) {
			super(context, 0, tabs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Row height and badge size are set only when a row is first inflated; recycled rows
			// keep them.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, parent, false);
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = Glink.getGlinkViewSize().tabSize;
				view.setLayoutParams(params);

				View newIconView = view.findViewById(R.id.new_icon);
				Glink.getGlinkViewSize().setViewSize(getActivity(), newIconView, 11, 11);
			}
			Tab tab = getItem(position);
			((ImageView) view.findViewById(R.id.image_view)).setImageResource(tab.type.iconRes);
			view.findViewById(R.id.new_icon).setVisibility(tab.hasNewArticle ? View.VISIBLE : View.GONE);

			return view;
		}
	}
}
