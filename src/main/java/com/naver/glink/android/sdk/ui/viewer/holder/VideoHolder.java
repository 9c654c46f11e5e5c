/*
 * Video page holding a ViewerVideoLayout. The first bind with an available media sets autoplay and
 * the video URI; later binds only pause the video when it is not the current page. release stops
 * it if it is playing.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.viewer.viewholder.ViewerVideoLayout;

import java.io.IOException;

/**
 * A video page. Loads the video on first bind, and with autoPlay plays it once as soon as it is ready. Stops when paged away.
 */
public class VideoHolder extends MediaHolder {
	private final ViewerVideoLayout videoLayout;
	private boolean autoPlay;
	private ArticleMedia media;

	public VideoHolder(View root) {
		super(root);
		videoLayout = (ViewerVideoLayout) root.findViewById(R.id.viewer_video);
	}

	/**
	 * The flag is read only on the first successful bind, so it must be set before then.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean current) {
		// Only the first available media is loaded, and later binds with other media do not
		// replace it. If the media is not available, this.media stays null and a later bind tries
		// again.
		if (this.media == null && media.isAvailable(true)) {
			this.media = media;
			videoLayout.setShouldAutoplay(autoPlay);
			try {
				videoLayout.setVideoURI(Uri.parse(media.videoUrl));
			} catch (IOException e) {
				// A video that cannot be loaded is left as a blank screen.
			}
		}
		// Pausing keeps the loaded video, while release is what stops it.
		if (!current && isPlaying()) {
			videoLayout.pause();
		}
	}

	@Override
	public void release() {
		if (isPlaying()) {
			videoLayout.stop();
		}
	}

	@Override
	public boolean isPlaying() {
		return videoLayout.isPlaying();
	}
}
