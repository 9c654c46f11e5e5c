/*
 * Sends files to the photo upload server and, for videos, completes them. upload is the shared
 * builder. It starts from photoUploadUrl plus the path and adds fileName, an optional ticket and
 * any extra pairs as query parameters. It then posts the file as the body. ArticleListRequest
 * passes a policy and complete=true. uploadVideo here passes neither, so its result must be
 * finished with completeVideo using the returned key.
 */
package com.naver.glink.android.sdk.api.requests;

import android.net.Uri;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import java.io.File;

/**
 * Requests that upload files to the photo server. The file is the body as is; the file name and ticket go in the URL.
 */
public class UploadRequests {

	/** An uploaded video not usable yet. Calling {@link #completeVideo(String)} with key makes it usable. */
	public static class UploadResult extends Response {
		public String key;
	}

	public static Request<UploadResult> uploadVideo(File file) {
		return upload("/upload/video", null, file, UploadResult.class);
	}

	public static Request<Responses.VideoUploadResult> completeVideo(String key) {
		return Request.post(SdkConfig.getServerUrls().photoUploadUrl + "/upload/video/complete",
			Responses.VideoUploadResult.class, "key", key);
	}

	/**
	 * With a policy, its ticket is sent along. keyValues are names and values added to the URL.
	 */
	static <T extends Response> Request<T> upload(String path, Responses.UploadPolicy policy, File file,
		Class<T> responseClass, String... keyValues) {
		// Uri.Builder escapes the file name, so spaces or non-ASCII letters in it are encoded in
		// the query.
		Uri.Builder url = Uri.parse(SdkConfig.getServerUrls().photoUploadUrl + path).buildUpon()
			.appendQueryParameter("fileName", file.getName());
		if (policy != null) {
			url.appendQueryParameter("ticket", policy.ticket);
		}
		// Reads keyValues as name, value pairs. With an odd count the last name has no value and
		// is skipped: three items add only the first pair.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			url.appendQueryParameter(keyValues[i], keyValues[i + 1]);
		}
		return Request.post(url.build().toString(), responseClass).setBody(file);
	}
}
