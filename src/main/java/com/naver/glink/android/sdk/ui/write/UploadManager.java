package com.naver.glink.android.sdk.ui.write;

import android.content.Context;
import android.support.annotation.NonNull;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.UploadRequests;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.Request;
import com.naver.plug.android.core.api.request.RequestListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * plug 모드의 동영상 올리기. 두 단계다: 파일을 올려 key 를 받고, 그 key 로 {@link #complete}를 불러야 쓸 수 있는
 * 동영상이 된다. {@link #upload}로 줄을 세우고 {@link #start}가 한꺼번에 보낸다.
 * {@link #setUploadListener}는 바로 앞에 줄을 세운 것의 진행과 결과를 받는다.
 */
public class UploadManager {

	public interface UploadListener {
		/** 쓸 수 있는 동영상이 되었다. response 는 {@link Responses.VideoUploadResult}. */
		void onUploaded(Response response, Request request);

		/** totalCount 단계 가운데 progress 번째 단계가 끝났다. */
		void onProgress(int progress, int totalCount);

		/** 완료 단계가 끝났다. 실패했으면 error 가 있다. */
		void onFinished(Response response, PlugError error, Request request);
	}

	private static final int STEPS = 2;
	private static UploadManager instance;

	private final List<Upload> uploads = new ArrayList<>();

	private static class Upload {
		final Request<UploadRequests.UploadResult> request;
		final RequestListener<UploadRequests.UploadResult> listener;
		UploadListener uploadListener;
		String key;
		boolean started;

		Upload(Request<UploadRequests.UploadResult> request, RequestListener<UploadRequests.UploadResult> listener) {
			this.request = request;
			this.listener = listener;
		}
	}

	/** 글쓰기 화면마다 새로 준비한다. */
	public static void prepare(Context context) {
		instance = new UploadManager();
	}

	/** 올리던 것을 모두 멈추고 줄을 비운다. */
	public static void reset() {
		for (Upload upload : getInstance().uploads) {
			upload.request.cancel();
		}
		getInstance().uploads.clear();
	}

	/** 줄을 선 것 가운데 아직 보내지 않은 것을 보낸다. */
	public static void start(Context context) {
		for (Upload upload : new ArrayList<>(getInstance().uploads)) {
			if (!upload.started) {
				upload.started = true;
				getInstance().send(context, upload);
			}
		}
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/**
	 * 파일을 올릴 줄에 세운다. 파일을 읽을 수 없으면 null.
	 */
	public Request<UploadRequests.UploadResult> upload(Context context, File file,
		RequestListener<UploadRequests.UploadResult> listener) {
		if (!file.canRead()) {
			return null;
		}
		Upload upload = new Upload(UploadRequests.uploadVideo(file), listener);
		uploads.add(upload);
		return upload.request;
	}

	public void setUploadListener(UploadListener uploadListener) {
		if (!uploads.isEmpty()) {
			uploads.get(uploads.size() - 1).uploadListener = uploadListener;
		}
	}

	/**
	 * key 로 올린 동영상을 쓸 수 있게 한다. 결과는 그 동영상의 UploadListener 가 받는다.
	 */
	public void complete(Context context, String key) {
		final Upload upload = find(key);
		if (upload == null) {
			return;
		}
		UploadRequests.completeVideo(key).execute(context, new RequestListener<Responses.VideoUploadResult>() {
			@Override
			public void onSuccess(@NonNull Responses.VideoUploadResult response) {
				if (upload.uploadListener != null) {
					upload.uploadListener.onProgress(STEPS, STEPS);
					upload.uploadListener.onUploaded(response, upload.request);
				}
			}

			@Override
			public void onFinally(Responses.VideoUploadResult response, PlugError error) {
				uploads.remove(upload);
				if (upload.uploadListener != null) {
					upload.uploadListener.onFinished(response, error, upload.request);
				}
			}
		});
	}

	private void send(Context context, final Upload upload) {
		upload.request.execute(context, new RequestListener<UploadRequests.UploadResult>() {
			@Override
			public void onSuccess(@NonNull UploadRequests.UploadResult response) {
				upload.key = response.key;
				if (upload.uploadListener != null) {
					upload.uploadListener.onProgress(1, STEPS);
				}
				if (upload.listener != null) {
					upload.listener.onSuccess(response);
				}
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				uploads.remove(upload);
				if (upload.listener != null) {
					upload.listener.onFailure(error);
				}
			}
		});
	}

	private Upload find(String key) {
		for (Upload upload : uploads) {
			if (key != null && key.equals(upload.key)) {
				return upload;
			}
		}
		return null;
	}
}
