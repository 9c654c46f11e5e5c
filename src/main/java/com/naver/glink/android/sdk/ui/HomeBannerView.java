/*
 * Builds and fills one home-screen banner: an image with an optional movie icon and gradient
 * overlay. A view must come from create, which inflates the banner layout into a new
 * HomeBannerView and caches its child views, before bind can use it. bind loads the banner image
 * with Glide, shows the movie overlays only for movie banners, and makes a tap post a
 * BannerClickEvent on the shared bus.
 */
package com.naver.glink.android.sdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.util.BusProvider;

public class HomeBannerView extends LinearLayout {

	/**
	 * These four child views are set only by create; a view built directly through a constructor
	 * leaves them null, so bind would fail on it.
	 */
	private View contentView;
	private ImageView imageView;
	private View movieIcon;
	private ImageView movieGradient;

	public HomeBannerView(Context context) {
		super(context);
	}

	public HomeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HomeBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public static HomeBannerView create(Context context, LayoutInflater inflater) {
		HomeBannerView bannerView = new HomeBannerView(context);
		bannerView.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The layout is inflated against this view for its layout params but not attached, and is
		// then added once at the end of create.
		bannerView.contentView = inflater.inflate(R.layout.fragment_main_banner, bannerView, false);
		bannerView.imageView = (ImageView) bannerView.contentView.findViewById(R.id.image_view);
		bannerView.movieIcon = bannerView.contentView.findViewById(R.id.movie_icon);
		bannerView.movieGradient = (ImageView) bannerView.contentView.findViewById(R.id.movie_gradient);

		bannerView.addView(bannerView.contentView);

		return bannerView;
	}

	/**
	 * Safe to call again on a reused view: the image load, click listener and overlay visibility
	 * are all replaced, not added to.
	 */
	public void bind(final Responses.HomeResponse.HomeBanner banner, Context context) {
		Glide.with(context)
				.load(Uri.parse(banner.imageUrl))
				.centerCrop()
				.into(imageView);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subscribers receive the same banner object that was bound, so they can act on
				// its fields.
				BusProvider.getInstance().post(new BannerClickEvent(banner));
			}
		});

		movieIcon.setVisibility(banner.isMovie() ? View.VISIBLE : View.GONE);
		movieGradient.setVisibility(banner.isMovie() ? View.VISIBLE : View.GONE);

		// The movie icon is sized to 42 by 42 through the shared Glink view-size helper even when
		// the icon is hidden.
		Glink.getGlinkViewSize().setViewSize(context, movieIcon, 42, 42);
	}

	/**
	 * The constructor is package-private, so only code in this package can create these events;
	 * handlers only read them.
	 */
	public static class BannerClickEvent extends BaseModel {
		public final Responses.HomeResponse.HomeBanner banner;

		BannerClickEvent(Responses.HomeResponse.HomeBanner banner) {
			this.banner = banner;
		}
	}
}
