package com.naver.glink.android.sdk.ui.widget.dragviewer.event;

/**
 * 뷰어의 페이저를 보이게 할 때 버스로 보낸다.
 */
public class ViewerShowEvent {
}
