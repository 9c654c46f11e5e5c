/*
 * Describes one tab bar slot. The Type enum fixes each kind's fragment tag and icon, and a Tab
 * pairs a type with its screen plus flags for the new mark and for whether it was added.
 */
package com.naver.glink.android.sdk.ui.tabs;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;

/**
 * One tab: its kind, its screen, icon and new mark.
 */
public class Tab {

	public enum Type {
		BANNERS("com.naver.glink.TAB_BANNERS", R.drawable.tab_home),
		NOTICE("com.naver.glink.TAB_NOTICE", R.drawable.tab_articles),
		STREAMING("com.naver.glink.TAB_STREAMING", R.drawable.tab_streaming),
		PROFILE("com.naver.glink.TAB_PROFILE", R.drawable.tab_profile),
		/** Empty slot */
		NONE("com.naver.glink.TAB_NONE", 0);

		public final String fragmentTag;
		/**
		 * NONE has 0 here, which means no icon.
		 */
		final int iconResId;

		Type(String fragmentTag, int iconResId) {
			this.fragmentTag = fragmentTag;
			this.iconResId = iconResId;
		}
	}

	public final Type type;
	/** null for a tab that has no screen yet */
	public final PlugFragmentView fragmentView;
	public final int iconResId;
	public boolean showNewIcon;
	public boolean added;

	Tab(Type type, PlugFragmentView fragmentView) {
		this.type = type;
		this.fragmentView = fragmentView;
		// The icon is copied from the type, so a Tab's icon is fixed when the Tab is created.
		this.iconResId = type.iconResId;
	}
}
