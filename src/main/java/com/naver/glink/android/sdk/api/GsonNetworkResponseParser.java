/*
 * Turns a Volley network response into a typed object. It decodes the body bytes with the charset
 * named in the response headers, then maps the JSON text with Gson. parseNetworkResponse runs
 * getBodyString and then parseBodyString, and wraps the result or any failure in a Volley
 * Response.
 */
package com.naver.glink.android.sdk.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.http.ContentTypes;
import com.navercorp.volleyextensions.volleyer.response.parser.TypedNetworkResponseParser;
import com.navercorp.volleyextensions.volleyer.util.Assert;

import java.io.UnsupportedEncodingException;

/**
 * Gson 모듈을 이용한 HTTP Response 파서.
 */

public class GsonNetworkResponseParser implements TypedNetworkResponseParser {

    public GsonNetworkResponseParser() {
    }

    /**
     * A charset the platform cannot decode yields a ParseError; anything else thrown, such as
     * malformed JSON, yields a plain VolleyError. A success carries the cache entry built from the
     * response headers.
     */
    public <T> com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response, Class<T> targetClass) {
        Assert.notNull(response, "Response");
        Assert.notNull(targetClass, "Class token");

        com.android.volley.Response<T> vr;
        try {
            String bodyString = getBodyString(response);
            T parsed = parseBodyString(bodyString, targetClass);
            vr = com.android.volley.Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            vr = com.android.volley.Response.error(new ParseError(e));
        } catch (Exception e) {
            vr = com.android.volley.Response.error(new VolleyError(e));
        }
        return vr;
    }

    protected final String getBodyString(NetworkResponse response) throws UnsupportedEncodingException {
        // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type header names no
        // charset.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }

    /**
     * A new Gson is made per call; Gson returns null for an empty body, which Request's success
     * handler then treats as a failure.
     */
    public static <T> T parseBodyString(String json, Class<T> targetClass) {
        Gson gson = new Gson();
        return gson.fromJson(json, targetClass);
    }

    @Override
    public ContentTypes getContentTypes() {
        return new ContentTypes(new ContentType[]{ContentType.CONTENT_TYPE_APPLICATION_JSON,
                                ContentType.CONTENT_TYPE_TEXT_JSON});
    }
}
