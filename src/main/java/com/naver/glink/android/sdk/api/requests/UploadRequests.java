package com.naver.glink.android.sdk.api.requests;

import android.net.Uri;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import java.io.File;

/**
 * 사진 서버로 파일을 올리는 요청. 파일은 본문 그대로, 파일 이름과 ticket 은 주소에 실어 보낸다.
 */
public class UploadRequests {

	/** 올렸지만 아직 쓸 수 없는 동영상. key 로 {@link #completeVideo(String)}를 부르면 쓸 수 있다. */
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
	 * policy 가 있으면 그 ticket 을 함께 보낸다. keyValues 는 주소에 덧붙는 이름, 값.
	 */
	static <T extends Response> Request<T> upload(String path, Responses.UploadPolicy policy, File file,
		Class<T> responseClass, String... keyValues) {
		Uri.Builder url = Uri.parse(SdkConfig.getServerUrls().photoUploadUrl + path).buildUpon()
			.appendQueryParameter("fileName", file.getName());
		if (policy != null) {
			url.appendQueryParameter("ticket", policy.ticket);
		}
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			url.appendQueryParameter(keyValues[i], keyValues[i + 1]);
		}
		return Request.post(url.build().toString(), responseClass).setBody(file);
	}
}
