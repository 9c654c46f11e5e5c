/*
 * Layout helpers that turn density-independent sizes into pixels and change a view's layout
 * parameters in place. Conversion uses the system display density rather than any passed Context.
 * scaledSize also picks the portrait or landscape value from SdkConfig's current orientation.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.naver.glink.android.sdk.SdkConfig;
import java.util.List;

public class DensityUtils {

	public static int dpToPx(float dp) {
		// Rounds to the nearest pixel: 10dp at density 2.625 is 26.25, giving 26.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * verbs are RelativeLayout rules (ALIGN_PARENT_TOP and so on). The view must be inside a RelativeLayout.
	 */
	public static void addRules(View view, List<Integer> verbs) {
		// The cast throws ClassCastException unless the view already carries RelativeLayout
		// params, i.e. sits in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		for (int verb : verbs) {
			params.addRule(verb);
		}
		// Setting the params again asks for a new layout, so the added rules take effect.
		view.setLayoutParams(params);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// The cast fails unless the parent gives the view margin-capable params.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	/**
	 * An empty cell for a list's header or footer, heightPx high in color colorResId.
	 */
	public static View createSpacer(Context context, ListView listView, int heightPx, int colorResId) {
		View spacer = new View(context);
		// A list needs AbsListView.LayoutParams on its header and footer rows; the row spans the
		// full width at a fixed height.
		spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
		spacer.setBackgroundColor(ContextCompat.getColor(context, colorResId));
		return spacer;
	}

	public static void setPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * portraitDp in portrait, landscapeDp in landscape, in pixels.
	 */
	public static int scaledSize(float portraitDp, float landscapeDp) {
		return dpToPx(SdkConfig.isLandscape() ? landscapeDp : portraitDp);
	}
}
