/*
 * Photo page: the constructor finds the image view and makes a tap post an overlay toggle event,
 * and bind loads the image with Glide only when a different media object arrives.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.util.bus.EventBus;

/**
 * A photo page. Tapping the photo hides or shows the viewer's description.
 */
public class PhotoHolder extends MediaHolder {
	private final ImageView imageView;
	private ArticleMedia media;

	public PhotoHolder(View root) {
		super(root);
		imageView = (ImageView) root.findViewById(R.id.viewer_photo);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.post(new MediaViewerDialog.OverlayToggleEvent(-1));
			}
		});
	}

	@Override
	public void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean current) {
		// The comparison is by reference, so rebinding the same page on each turn skips a reload.
		if (this.media != media) {
			this.media = media;
			Glide.with(context).load(media.imageUrl).fitCenter().into(imageView);
		}
	}
}
