/*
 * Holds static helpers that wire the list screen's back and write buttons to TabNavigator.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.view.View;

import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.ClickListener;

/**
 * The back and write buttons of the article list screen.
 */
public class ArticleButtons {

	public interface WriteClickListener {
		void onWriteClick();
	}

	/**
	 * Hides the button unless show. A tap goes to the previous screen.
	 */
	public static void setupBackButton(View back, boolean show) {
		back.setVisibility(show ? View.VISIBLE : View.GONE);
		// The tap listener is attached whether or not the button is shown.
		back.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				TabNavigator.goBack();
			}
		});
	}

	/**
	 * A tap tells listener (may be null) and opens writing in menu menuId. With -1 the menu is picked in the writing screen.
	 */
	public static void setupWriteButton(View write, final int menuId, final WriteClickListener listener) {
		write.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// The listener is told before navigation starts, and a null listener is skipped.
				if (listener != null) {
					listener.onWriteClick();
				}
				TabNavigator.showMenu(menuId, false, true);
			}
		});
	}
}
