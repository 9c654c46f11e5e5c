package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;
import java.util.List;

/**
 * 게시판 고르기 창.
 */
public class ArticleMenuDialogs {

	public interface MenuSelectListener {
		void onMenuSelected(Menu menu);
	}

	/**
	 * menus 가운데 하나를 고르게 한다. selectedMenuId 게시판이 골라진 채로 뜬다.
	 */
	public static void show(Context context, List<Menu> menus, int selectedMenuId, final MenuSelectListener listener) {
		ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.builderWithTitle(context.getString(R.string.select_menu_button));
		for (final Menu menu : menus) {
			if (menu.getMenuId() == selectedMenuId) {
				builder.setSelectedIndex(builder.itemCount());
			}
			builder.addAction(menu.getMenuName(), new Runnable() {
				@Override
				public void run() {
					listener.onMenuSelected(menu);
				}
			});
		}
		builder.show(context);
	}
}
