package com.naver.glink.android.sdk.util;

import android.widget.ImageView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Glide 가 이미지를 그려 넣을 곳.
 */
public class ImageViewTargets {

	public static Target<GlideDrawable> create(ImageView imageView) {
		return new GlideDrawableImageViewTarget(imageView);
	}
}
