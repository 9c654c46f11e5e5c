/*
 * Base for banner views that build their content in two steps. addBannerView inflates the subclass
 * layout once and adds it as a child. setBanner then binds a HomeBanner, and it can be called
 * again to reuse the view for another banner. Subclasses fill their view fields in
 * createBannerView, so addBannerView must run before setBanner.
 */
package com.naver.glink.android.sdk.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.widget.SmallTouchView;

public abstract class AbsBanner extends SmallTouchView {

    public AbsBanner(Context context) {
        super(context);
    }

    public AbsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract View createBannerView(LayoutInflater inflater, Context context);
    protected abstract void bindBanner(Responses.BannersResponse.HomeBanner banner, Context context);

    public void addBannerView(LayoutInflater inflater, Context context) {
        addView(createBannerView(inflater, context));
    }

    public void setBanner(final Responses.BannersResponse.HomeBanner banner, Context context) {
        bindBanner(banner, context);
    }

    // Posted on the event bus when a banner is clicked.
    public static class BannerSelectedEvent {
        public final Responses.BannersResponse.HomeBanner banner;

        /**
         * The constructor is package-private, so only classes in this package, such as the banner
         * views' click listeners, create these events.
         */
        BannerSelectedEvent(Responses.BannersResponse.HomeBanner banner) {
            this.banner = banner;
        }
    }
}
