package com.naver.glink.android.sdk.util;

import android.support.annotation.MenuRes;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenus {

	/**
	 * anchor 에 붙은 팝업 메뉴를 menuRes 로 채워 띄운다. 띄운 뒤에도 항목을 감출 수 있게 메뉴를 돌려준다.
	 */
	public static PopupMenu showPopupMenu(View anchor, @MenuRes int menuRes, PopupMenu.OnMenuItemClickListener listener) {
		PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
		menu.inflate(menuRes);
		menu.setOnMenuItemClickListener(listener);
		menu.show();
		return menu;
	}
}
