/*
 * Tagged debug logging: each Logger keeps one tag and writes messages at debug level to Android's
 * log under it.
 */
package com.naver.glink.android.sdk.util;

import android.util.Log;

public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	public void debug(String message) {
		Log.d(tag, message);
	}
}
