/*
 * Keeps one shared queue of video uploads. Each entry pairs the upload request with the caller's
 * listener, an optional UploadListener, the returned key and a started flag. upload() queues,
 * start() sends what has not been sent yet, and a successful send stores the key and reports step
 * 1 of 2. The caller then passes that key to complete(), which runs the complete request, reports
 * step 2 of 2 and removes the entry; a failed send removes the entry at once.
 */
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
 * Plug mode's video upload, in two steps: upload the file to get a key, then call {@link #complete} with that key to make it a usable
 * video. {@link #upload} queues and {@link #start} sends them all.
 * {@link #setUploadListener} gets the progress and result of the item queued just before.
 */
public class UploadManager {

	public interface UploadListener {
		/** The video is usable. response is a {@link Responses.VideoUploadResult}. */
		void onUploaded(Response response, Request request);

		/** Step progress of totalCount steps is done. */
		void onProgress(int progress, int totalCount);

		/** The complete step is done. error is set on failure. */
		void onFinished(Response response, PlugError error, Request request);
	}

	/**
	 * One step is the file upload and one is the complete call, so progress is reported as 1 of 2,
	 * then 2 of 2.
	 */
	private static final int STEPS = 2;
	private static UploadManager instance;

	private final List<Upload> uploads = new ArrayList<>();

	private static class Upload {
		final Request<UploadRequests.UploadResult> request;
		final RequestListener<UploadRequests.UploadResult> listener;
		UploadListener uploadListener;
		/**
		 * Null until the upload step succeeds; complete() can only find the entry after that.
		 */
		String key;
		boolean started;

		Upload(Request<UploadRequests.UploadResult> request, RequestListener<UploadRequests.UploadResult> listener) {
			this.request = request;
			this.listener = listener;
		}
	}

	/** Set up anew for each writing screen. */
	public static void prepare(Context context) {
		instance = new UploadManager();
	}

	/** Stops all uploads in progress and empties the queue. */
	public static void reset() {
		for (Upload upload : getInstance().uploads) {
			upload.request.cancel();
		}
		getInstance().uploads.clear();
	}

	/** Sends the queued items not sent yet. */
	public static void start(Context context) {
		// Iterates a copy so an entry removed by a callback during the loop cannot disturb it. The
		// flag is set before sending, so a second start() skips the entry.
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
	 * Queues a file for upload. null if the file cannot be read.
	 */
	public Request<UploadRequests.UploadResult> upload(Context context, File file,
		RequestListener<UploadRequests.UploadResult> listener) {
		// An unreadable file queues nothing and returns null, so callers must check the result.
		if (!file.canRead()) {
			return null;
		}
		Upload upload = new Upload(UploadRequests.uploadVideo(file), listener);
		uploads.add(upload);
		return upload.request;
	}

	public void setUploadListener(UploadListener uploadListener) {
		if (!uploads.isEmpty()) {
			// Attaches to the most recently queued entry, so it must be called right after
			// upload() and before the next one. With an empty queue it does nothing.
			uploads.get(uploads.size() - 1).uploadListener = uploadListener;
		}
	}

	/**
	 * Makes the video uploaded with key usable. Its UploadListener gets the result.
	 */
	public void complete(Context context, String key) {
		final Upload upload = find(key);
		// No entry matches when the key is null, the upload step has not succeeded yet, or the
		// entry was already removed; then nothing happens and no listener is told.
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
				// Removed here, in the complete request's final callback, so a later complete()
				// with the same key finds nothing.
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
				// A failed upload step leaves the queue and reaches only the caller's listener,
				// not the UploadListener.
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
