package com.naver.plug.android.core.api.request;

import android.support.annotation.NonNull;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;

/**
 * 요청 결과. 성공이면 onSuccess, 실패면 onFailure, 어느 쪽이든 마지막에 onFinally가 불린다.
 */
public abstract class RequestListener<T extends Response> {

	public void onSuccess(@NonNull T response) {
	}

	public void onFailure(@NonNull PlugError error) {
	}

	public void onFinally(T response, PlugError error) {
	}
}
