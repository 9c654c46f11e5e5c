/*
 * Callbacks for a Request's outcome, all empty by default. onFinally follows onSuccess or
 * onFailure and gets null for whichever of response or error is absent.
 */
package com.naver.plug.android.core.api.request;

import android.support.annotation.NonNull;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;

/**
 * Request result. onSuccess on success, onFailure on failure, and onFinally last either way.
 */
public abstract class RequestListener<T extends Response> {

	public void onSuccess(@NonNull T response) {
	}

	public void onFailure(@NonNull PlugError error) {
	}

	public void onFinally(T response, PlugError error) {
	}
}
