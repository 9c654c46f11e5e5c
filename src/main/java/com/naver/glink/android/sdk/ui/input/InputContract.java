/*
 * Pairs an input view with its presenter. The view is given the presenter through setPresenter.
 * The presenter supplies the initial text, the full-screen choice and the input filters, and it
 * sends the text on submit.
 */
package com.naver.glink.android.sdk.ui.input;

import android.content.Context;
import android.text.InputFilter;

/**
 * The contract between the text input (InputView) and the side that handles its content (InputPresenter).
 */
public interface InputContract {

	interface InputPresenter {
		/** Fills the initial content when the input shows. */
		void loadContent();

		boolean isFullscreen();

		InputFilter[] getInputFilters();

		/** Sends the entered text. */
		void submit(Context context, String content);
	}

	interface InputView {
		void setPresenter(InputPresenter presenter);

		void show();

		void setInputText(String content);
	}
}
