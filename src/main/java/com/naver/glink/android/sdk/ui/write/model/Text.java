/*
 * Mutable holder for the article body, starting as an empty string.
 */
package com.naver.glink.android.sdk.ui.write.model;

/**
 * The article's body.
 */
public class Text {
	private String text = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
