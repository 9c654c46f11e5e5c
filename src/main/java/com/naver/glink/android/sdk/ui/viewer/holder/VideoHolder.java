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
 * 동영상 페이지. 처음 bind 될 때 동영상을 불러오고, autoPlay 이면 준비되는 대로 한 번 재생한다. 다른 페이지로 넘어가면 멈춘다.
 */
public class VideoHolder extends MediaHolder {
	private final ViewerVideoLayout videoLayout;
	private boolean autoPlay;
	private ArticleMedia media;

	public VideoHolder(View root) {
		super(root);
		videoLayout = (ViewerVideoLayout) root.findViewById(R.id.viewer_video);
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean current) {
		if (this.media == null && media.isAvailable(true)) {
			this.media = media;
			videoLayout.setShouldAutoplay(autoPlay);
			try {
				videoLayout.setVideoURI(Uri.parse(media.videoUrl));
			} catch (IOException e) {
				// 불러올 수 없는 동영상은 빈 화면으로 둔다.
			}
		}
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
