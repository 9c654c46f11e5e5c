package com.naver.glink.android.sdk.ui.widget.dragviewer.event;

/**
 * Posted on the bus to show the viewer's pager.
 */
public class ViewerShowEvent {
}
