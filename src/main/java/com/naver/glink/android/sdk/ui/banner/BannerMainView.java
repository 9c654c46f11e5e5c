/*
 * Main banner row with the same movie icon, gradient and click handling as the full view. Its root
 * height is forced to the layout scaler's bannerHeight, and the image URL is loaded unchanged with
 * center crop. It serves both as the fixed main banner and as main rows in the banner list, where
 * one view is bound again for other positions.
 */
package com.naver.glink.android.sdk.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.widget.SmallTouchView;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.bus.EventBus;

public class BannerMainView extends AbsBanner {

    private View rootView;
    private ImageView imageView;
    private View movieIcon;
    private View gradientView;

    public BannerMainView(Context context) {
        super(context);
    }

    public BannerMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        rootView = inflater.inflate(R.layout.item_home_main_banner, this, false);
        // getLayoutParams is non-null because the inflate call passed this as root. The height is
        // changed in place before addBannerView adds the view, so the first layout already uses
        // it.
        rootView.getLayoutParams().height = SdkConfig.getLayoutScaler().bannerHeight;
        movieIcon = rootView.findViewById(R.id.movie_icon);
        gradientView = rootView.findViewById(R.id.movie_gradient);
        imageView = (ImageView) rootView.findViewById(R.id.main_banner_image);
        return rootView;
    }

    @Override
    protected void bindBanner(final Responses.BannersResponse.HomeBanner banner, Context context) {
        movieIcon.setVisibility(banner.hasMovie() ? VISIBLE : GONE);
        // The padding is reapplied on every bind; its values do not depend on the banner, so
        // rebinding a recycled row gives the same result.
        DensityUtils.setPadding(movieIcon, 0, 0, DensityUtils.scaledSize(6.0F, 18.0F), DensityUtils.scaledSize(6.0F, 18.0F));
        gradientView.setVisibility(banner.hasMovie() ? VISIBLE : GONE);
        SdkConfig.getLayoutScaler().setSize(movieIcon, 62, 62);
        // The URL is loaded as given, without ImageUrls.toUri.
        Glide.with(context)
                .load(banner.imageUrl)
                .centerCrop()
                .into(imageView);

        // The listener is replaced on each bind, so a recycled row posts the banner it currently
        // shows.
        setSmallClickListener(new SmallTouchView.OnSmallClickListener() {
            @Override
            public void onSmallClick() {
                EventBus.post(new BannerSelectedEvent(banner));
            }
        });
    }
}
