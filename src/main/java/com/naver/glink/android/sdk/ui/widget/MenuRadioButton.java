package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.naver.glink.android.sdk.R;

/**
 * 메뉴 탭 버튼. 새 글이 있으면 이름 오른쪽에 new 표시를 단다.
 */
public class MenuRadioButton extends RadioButton {

	public MenuRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNewVisible(boolean visible) {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.cf_blt_tag_new : 0, 0);
	}
}
