// Stand-in for the community API server, used by tests and the example: one request as handlers see it.
package com.naver.glink.stub.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** One request: method, path, parameters (query string and form body), raw body and the member (null if anonymous). */
public class ApiCall {
	public final String method;
	public final String path;
	public final Map<String, String> params;
	public final byte[] body;
	public final JsonObject member;

	ApiCall(String method, String path, Map<String, String> params, byte[] body, JsonObject member) {
		this.method = method;
		this.path = path;
		this.params = params;
		this.body = body;
		this.member = member;
	}

	/** The parameter, or null when absent or empty. */
	public String param(String name) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? null : value;
	}

	public String param(String name, String fallback) {
		String value = param(name);
		return value == null ? fallback : value;
	}

	/** The parameter; 400 INVALID_PARAMETER when absent. */
	public String required(String name) {
		String value = param(name);
		if (value == null) {
			throw ApiError.invalidParameter(name);
		}
		return value;
	}

	/** The parameter as a number; 400 INVALID_PARAMETER when absent or not a number. */
	public long requiredLong(String name) {
		return toLong(name, required(name));
	}

	public long longParam(String name, long fallback) {
		String value = param(name);
		return value == null ? fallback : toLong(name, value);
	}

	private static long toLong(String name, String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw ApiError.invalidParameter(name);
		}
	}

	/** The member; 401 LOGIN_REQUIRED when anonymous. */
	public JsonObject requireMember() {
		if (member == null) {
			throw ApiError.loginRequired();
		}
		return member;
	}
}
