/*
 * Full-size banner page. It inflates fragment_main_banner and center-crops the banner image after
 * passing its URL through ImageUrls.toUri. The movie icon and gradient show only when the banner
 * has a movie, and a click posts a BannerSelectedEvent. createBannerView sets the view fields that
 * bindBanner later reads.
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
import com.naver.glink.android.sdk.util.ImageUrls;
import com.naver.glink.android.sdk.util.bus.EventBus;

public class BannerFullView extends AbsBanner {

    private View rootView;
    private ImageView imageView;
    private View movieIcon;
    private ImageView gradientView;

    public BannerFullView(Context context) {
        super(context);
    }

    public BannerFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        // Inflating with this as root but not attaching gives the view layout params from this
        // container, and addBannerView then adds it.
        rootView = inflater.inflate(R.layout.fragment_main_banner, this, false);
        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        movieIcon = rootView.findViewById(R.id.movie_icon);
        // The right and bottom padding come from DensityUtils.scaledSize and are set once here;
        // BannerMainView instead sets them on every bind.
        DensityUtils.setPadding(movieIcon, 0, 0, DensityUtils.scaledSize(16.0F, 18.0F), DensityUtils.scaledSize(16.0F, 44.0F));

        gradientView = (ImageView) rootView.findViewById(R.id.movie_gradient);
        return rootView;
    }

    @Override
    protected void bindBanner(final Responses.BannersResponse.HomeBanner banner, Context context) {
        // Unlike the main and small banners, this URL goes through ImageUrls.toUri before loading.
        Glide.with(context)
                .load(ImageUrls.toUri(banner.imageUrl))
                .centerCrop()
                .into(imageView);
        // Both visibilities are set either way on each bind, so a later setBanner call for a
        // banner without a movie hides them again.
        movieIcon.setVisibility(banner.hasMovie() ? VISIBLE : GONE);
        gradientView.setVisibility(banner.hasMovie() ? VISIBLE : GONE);
        SdkConfig.getLayoutScaler().setSize(movieIcon, 62, 62);

        // The listener is replaced on each bind and captures this banner, so a click reports the
        // banner bound last.
        setSmallClickListener(new SmallTouchView.OnSmallClickListener() {
            @Override
            public void onSmallClick() {
                EventBus.post(new BannerSelectedEvent(banner));
            }
        });
    }
}
