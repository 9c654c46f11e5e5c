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
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * verbs는 RelativeLayout의 규칙(ALIGN_PARENT_TOP 등)이다. 뷰가 RelativeLayout 안에 있어야 한다.
	 */
	public static void addRules(View view, List<Integer> verbs) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		for (int verb : verbs) {
			params.addRule(verb);
		}
		view.setLayoutParams(params);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	/**
	 * 목록의 머리나 꼬리에 붙일 빈 칸. heightPx 높이에 colorResId 색이다.
	 */
	public static View createSpacer(Context context, ListView listView, int heightPx, int colorResId) {
		View spacer = new View(context);
		spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
		spacer.setBackgroundColor(ContextCompat.getColor(context, colorResId));
		return spacer;
	}

	public static void setPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * 세로 화면이면 portraitDp, 가로 화면이면 landscapeDp 를 픽셀로.
	 */
	public static int scaledSize(float portraitDp, float landscapeDp) {
		return dpToPx(SdkConfig.isLandscape() ? landscapeDp : portraitDp);
	}
}
