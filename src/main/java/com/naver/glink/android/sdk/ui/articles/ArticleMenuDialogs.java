/*
 * Builds a one-choice dialog of board menus. The first show fetches the menu list from the server,
 * prepends the all-articles menu and hands off to the second show. The second show turns each Menu
 * into a label-and-action pair whose Runnable reports that menu to the listener. Only a successful
 * fetch is handled, so no dialog appears when the fetch fails.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.android.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu picker. The picked menu comes to MenuSelectListener.
 */
public class ArticleMenuDialogs {

	public interface MenuSelectListener {
		void onMenuSelected(Menu menu);
	}

	/**
	 * Gets all articles and the cafe's menus and lets one of them be picked.
	 */
	public static void show(final Context context, final int currentMenuId, final MenuSelectListener listener) {
		ArticleRequests.menusRequest.execute(context, new RequestListener<Responses.MenuResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.MenuResponse response) {
				List<Menu> menus = new ArrayList<>();
				// All articles uses menu id 0, takes its name from the server metadata and is
				// always the first item.
				menus.add(Menu.allArticles(response.metadata.allPosts));
				menus.addAll(response.menus);
				show(context, menus, currentMenuId, listener);
			}
		});
	}

	/**
	 * Shows with the menu of currentMenuId checked.
	 */
	public static void show(Context context, List<Menu> menus, int currentMenuId, final MenuSelectListener listener) {
		List<Pair<String, Runnable>> items = new ArrayList<>();
		int selected = ItemsDialogFragmentView.NO_ID;
		for (final Menu menu : menus) {
			if (menu.getMenuId() == currentMenuId) {
				// selected is the item's index, not the menu id. Example: for menus with ids 0, 3
				// and 7 and a current id of 7, selected is 2. With no match it stays NO_ID. When
				// an id repeats, the last match is checked.
				selected = items.size();
			}
			items.add(Pair.<String, Runnable>create(menu.getMenuName(), new Runnable() {
				@Override
				public void run() {
					listener.onMenuSelected(menu);
				}
			}));
		}
		ItemsDialogFragmentView.showActions(context, context.getString(R.string.menu_select), items, selected);
	}
}
