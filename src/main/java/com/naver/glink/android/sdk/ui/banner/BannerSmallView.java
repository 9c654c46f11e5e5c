/*
 * Small banner row for the list, with no movie icon or gradient. Its height is a fixed fraction of
 * the layout scaler's bannerHeight. The image is fit-centered rather than cropped, so the whole
 * picture stays visible. A click posts a BannerSelectedEvent.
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
import com.naver.glink.android.sdk.util.bus.EventBus;

public class BannerSmallView extends AbsBanner {

    private View rootView;
    private ImageView imageView;

    public BannerSmallView(Context context) {
        super(context);
    }

    public BannerSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        rootView = inflater.inflate(R.layout.item_home_banner, this, false);
        // The cast truncates: for example, a bannerHeight of 600 gives 600 * 0.2662 = 159.72, so
        // the row height is 159.
        rootView.getLayoutParams().height = (int)(SdkConfig.getLayoutScaler().bannerHeight * 0.2662);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        return rootView;
    }

    @Override
    protected void bindBanner(final Responses.BannersResponse.HomeBanner banner, Context context) {

        Glide.with(context)
                .load(banner.imageUrl)
                .fitCenter()
                .into(imageView);
        // The listener is replaced on each bind, so a recycled row reports the banner it shows
        // now.
        setSmallClickListener(new SmallTouchView.OnSmallClickListener() {
            @Override
            public void onSmallClick() {
                EventBus.post(new BannerSelectedEvent(banner));
            }
        });
    }
}
