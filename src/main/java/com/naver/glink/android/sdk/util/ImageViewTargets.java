/*
 * Wraps an ImageView in a Glide target that accepts GlideDrawable results, so a Glide load given
 * this target draws into that view.
 */
package com.naver.glink.android.sdk.util;

import android.widget.ImageView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Where Glide draws images into.
 */
public class ImageViewTargets {

	public static Target<GlideDrawable> create(ImageView imageView) {
		return new GlideDrawableImageViewTarget(imageView);
	}
}
