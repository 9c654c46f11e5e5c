package com.naver.glink.android.sdk.ui.input;

import android.content.Context;
import android.text.InputFilter;

/**
 * 글 입력창(InputView)과 그 내용을 다루는 쪽(InputPresenter) 사이의 약속.
 */
public interface InputContract {

	interface InputPresenter {
		/** 입력창이 뜰 때 처음 내용을 채운다. */
		void loadContent();

		boolean isFullscreen();

		InputFilter[] getInputFilters();

		/** 입력한 글을 보낸다. */
		void submit(Context context, String content);
	}

	interface InputView {
		void setPresenter(InputPresenter presenter);

		void show();

		void setInputText(String content);
	}
}
