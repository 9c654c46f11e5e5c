/*
 * Creates, fills and shows a popup menu anchored to a view in one call.
 */
package com.naver.glink.android.sdk.util;

import android.support.annotation.MenuRes;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenus {

	/**
	 * Shows a popup menu on anchor filled from menuRes. Returns the menu so items can still be hidden after it shows.
	 */
	public static PopupMenu showPopupMenu(View anchor, @MenuRes int menuRes, PopupMenu.OnMenuItemClickListener listener) {
		// The menu uses the anchor's own Context, so it follows that view's theme.
		PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
		menu.inflate(menuRes);
		menu.setOnMenuItemClickListener(listener);
		menu.show();
		// Returned after show so the caller can still change its items.
		return menu;
	}
}
