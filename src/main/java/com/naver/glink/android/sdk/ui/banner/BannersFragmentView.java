/*
 * Home banner screen that loads its data on start. It first hides both layouts, fetches cafe info
 * and then the banners response. Depending on the response's layout code, it shows either a paged
 * full-size layout or a main banner plus a list. The response is kept in bannersResponse, which
 * the two adapters and the scene logging read. Banner views post BannerSelectedEvent on click;
 * onBannerSelected receives it as an otto subscriber, and handleBannerClick acts on the banner's
 * mediaType.
 */
package com.naver.glink.android.sdk.ui.banner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.viewer.ImageViewer;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.viewpagerindicator.CirclePageIndicator;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.glink.android.sdk.util.Logger;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BannersFragmentView extends PlugFragmentView {

    private static final Logger LOG = Logger.getLogger(BannersFragmentView.class.getSimpleName());

    /**
     * Holds the last banners response, which stays null until the first load succeeds; trackScene
     * checks for this so a tab shown before the data logs nothing.
     */
    private Responses.BannersResponse bannersResponse;

    /**
     * After showBanners at most one of fullLayout and mainLayout is visible, and a layout code
     * that is not listed leaves both hidden.
     */
    private ViewGroup fullLayout;

    /**
     * Holds the main_banner container and the list_view that setupMainAndList fills.
     */
    private ViewGroup mainLayout;

    /**
     * No arguments are put into the Bundle.
     */
    public static BannersFragmentView newInstance(Context context) {
        BannersFragmentView fragment = new BannersFragmentView(context);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BannersFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banners, null, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // These lookups must be done before loadData runs, because it hides both containers right
        // away.
        fullLayout = (ViewGroup) rootView.findViewById(R.id.full_banners_layout);
        mainLayout = (ViewGroup) rootView.findViewById(R.id.main_and_banners_layout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on every start means returning to the screen fetches cafe info and banners
        // again.
        loadData();
    }

    @Override
    public void loadData() {
        // Both layouts are hidden while the requests run, so content from an earlier load stays
        // out of view until new data arrives.
        fullLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        // The cafe-info response itself is not read; only its success leads to the banner request,
        // and a failure of either request ends in showError.
        ArticleRequests.requestCafeInfo(getContext(), new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
                // 배너 API를 호출하기 전에 카페 정보를 먼저 가져온다.
                loadBanners();
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    private void loadBanners() {
        // The request is flagged with showProgress(true). On success hideProgress runs before the
        // banners are drawn; on failure showError runs instead.
        ArticleRequests.bannersRequest.showProgress(true).execute(getContext(), new RequestListener<Responses.BannersResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.BannersResponse response) {
                hideProgress();
                showBanners(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    private void showBanners(Responses.BannersResponse response) {
        // Stored first because setupFullPager, setupMainAndList and their adapters read the
        // banners through this field rather than from the argument.
        this.bannersResponse = response;
        // layouts 2, 102 and 103 show a main banner with a list, 1 and 101 a full-size pager
        switch(response.layout) {
            case 2:
            case 102:
            case 103:
                fullLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                setupMainAndList(mainLayout);
                break;

            case 1:
            case 101:
                fullLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                setupFullPager(fullLayout);
                break;
        }

        // Logging here and in onTabShown counts the scene whether the data arrives before or after
        // the view is shown. A layout value that is not listed shows nothing and logs nothing.
        trackScene();
    }

    private void setupFullPager(ViewGroup layout) {
        ViewPager viewPager = (ViewPager) layout.findViewById(R.id.pager);
        viewPager.setAdapter(new BannerPagerAdapter());
        // The count is the number of main banners, and the indicator is set up and bound only when
        // there are two or more pages.
        if (viewPager.getAdapter().getCount() > 1) {
            CirclePageIndicator indicator = (CirclePageIndicator) layout.findViewById(R.id.indicator);
            DensityUtils.setPadding(indicator, 0, 0, 0, DensityUtils.scaledSize(8.0F, 18.0F));
            indicator.setFillColor(SdkConfig.getTheme().primaryColor);
            indicator.setViewPager(viewPager);
        }
    }

    private void setupMainAndList(ViewGroup layout) {
        ListView listView = (ListView) layout.findViewById(R.id.list_view);
        BannerListAdapter adapter = new BannerListAdapter(getContext());
        listView.setAdapter(adapter);

        View mainBannerContainer = layout.findViewById(R.id.main_banner);
        // With 3 mains and 4 banners, the fixed case pins mains[0] above a 4-row list and uses no
        // other main. The unfixed case hides the container and builds 7 rows: 3 main rows, then 4
        // small.
        if (SdkConfig.isMainBannerFixed()) {
            mainBannerContainer.setVisibility(View.VISIBLE);
            // A null or empty mains list leaves the fixed container visible but empty.
            if (bannersResponse.mains != null && bannersResponse.mains.size() > 0) {
                addMainBanner(mainBannerContainer, bannersResponse.mains.get(0));
            }
            adapter.setBanners(Collections.<Responses.BannersResponse.HomeBanner>emptyList(), bannersResponse.banners);
        } else {
            mainBannerContainer.setVisibility(View.GONE);
            // A null mains list, as in the fixed case, gives no main rows.
            adapter.setBanners(bannersResponse.mains != null ? bannersResponse.mains
                    : Collections.<Responses.BannersResponse.HomeBanner>emptyList(), bannersResponse.banners);
        }
    }

    private void addMainBanner(View container, Responses.BannersResponse.HomeBanner mainBanner) {
        // Built in the same order the list uses for its rows: add the view, then bind it, then put
        // it in the container.
        BannerMainView mainView = new BannerMainView(getContext());
        mainView.addBannerView(LayoutInflater.from(getContext()), getContext());
        mainView.setBanner(mainBanner, getContext());
        ((ViewGroup) container).addView(mainView);
    }

    /**
     * A null mediaType or any code other than the four listed does nothing. "I" also does nothing,
     * "A" opens the article, "M" opens the media viewer, and "S" launches the banner's app scheme.
     */
    private void handleBannerClick(Responses.BannersResponse.HomeBanner input) {
        if (input.mediaType == null) {
            return;
        }

        switch (input.mediaType) {
            case "I":
                break;
            case "A":
                TabNavigator.showArticle(input.articleId);
                break;
            case "M":
                // When ArticleMedia.from returns null, nothing opens.
                ArticleMedia media = ArticleMedia.from(input);
                if (media != null) {
                    // The viewer gets a one-item list and starts at index 0.
                    ImageViewer.show(MediaViewerDialog.From.BANNER, Arrays.asList(media), 0);
                }
                break;
            case "S":
                ArticleNotifier.launchAppScheme(input.appScheme);
                break;
        }
    }

    /**
     * The list has two row types: main banners render with BannerMainView and small banners with
     * BannerSmallView. Each row is backed by a BannerItem that pairs its type with its banner.
     */
    private class BannerListAdapter extends ArrayAdapter<BannerListAdapter.BannerItem> {

        static final int TYPE_MAIN = 0;
        static final int TYPE_SMALL = 1;

        public BannerListAdapter(Context context) {
            // Resource id 0 is passed because getView builds every row itself and never uses
            // ArrayAdapter's own inflation.
            super(context, 0, new ArrayList<BannerItem>());
        }

        public void setBanners(List<Responses.BannersResponse.HomeBanner> mainBanners,
                               List<Responses.BannersResponse.HomeBanner> banners) {
            // The items are built first and then swapped in with clear and addAll, with main rows
            // ahead of small ones and each group kept in list order.
            List<BannerItem> bannerItems = new ArrayList<>();

            for (Responses.BannersResponse.HomeBanner banner : mainBanners) {
                bannerItems.add(new BannerItem(TYPE_MAIN, banner));
            }

            for (Responses.BannersResponse.HomeBanner banner : banners) {
                bannerItems.add(new BannerItem(TYPE_SMALL, banner));
            }

            clear();
            addAll(bannerItems);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types matching TYPE_MAIN and TYPE_SMALL let ListView pass back as
            // convertView only a view of the same type, and the casts in createMainView and
            // createSmallView rely on that.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BannerItem item = getItem(position);
            return item.viewType;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_MAIN:
                    return createMainView(position, convertView, parent);

                case TYPE_SMALL:
                    return createSmallView(position, convertView, parent);
            }

            // Reached only for a viewType other than the two constants, which setBanners never
            // produces.
            throw new IllegalStateException("지원하지 않는 viewType 입니다.");
        }

        private View createMainView(int position, View convertView, ViewGroup parent) {
            BannerMainView mainView;
            if (convertView == null) {
                mainView = new BannerMainView(getContext());
                mainView.addBannerView(LayoutInflater.from(getContext()), getContext());
            } else {
                // A recycled row is rebound rather than inflated again; setBanner overwrites its
                // image, movie icon state and click listener.
                mainView = (BannerMainView) convertView;
            }

            BannerItem item = getItem(position);
            mainView.setBanner(item.banner, getContext());

            return mainView;
        }

        private View createSmallView(int position, View convertView, ViewGroup parent) {
            BannerSmallView smallView;
            if (convertView == null) {
                smallView = new BannerSmallView(getContext());
                smallView.addBannerView(LayoutInflater.from(getContext()), getContext());
            } else {
                // A recycled small row is rebound, so only its image and click listener change.
                smallView = (BannerSmallView) convertView;
            }

            BannerItem item = getItem(position);
            smallView.setBanner(item.banner, getContext());

            return smallView;
        }

        class BannerItem {

            final int viewType;

            final Responses.BannersResponse.HomeBanner banner;

            BannerItem(int viewType, Responses.BannersResponse.HomeBanner banner) {
                this.viewType = viewType;
                this.banner = banner;
            }
        }
    }

    /**
     * Provides one page per main banner, creating each page when the pager asks for it and
     * removing it when the pager drops it.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count follows bannersResponse.mains, which showBanners stored before this
            // adapter was attached.
            return bannersResponse.mains.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh BannerFullView is made for each page and returned as the page key, which is
            // why isViewFromObject compares by identity.
            BannerFullView bannerView = new BannerFullView(getContext());
            bannerView.addBannerView(LayoutInflater.from(getContext()), getContext());
            bannerView.setBanner(bannersResponse.mains.get(position), getContext());
            container.addView(bannerView);
            return bannerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view itself, so removing it from the container is enough to drop
            // the page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Receives, as an otto subscriber, the events posted by the click listener of any AbsBanner
     * subclass.
     */
    @Subscribe
    public void onBannerSelected(AbsBanner.BannerSelectedEvent event) {
        handleBannerClick(event.banner);
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // Once data is loaded, this logs the scene each time the tab is shown; before the first
        // load trackScene does nothing.
        trackScene();
    }

    /**
     * Maps layout codes 1, 2, 101, 102 and 103 to scene-enter events; for example, layout 102 logs
     * HOME_PORTRAIT_TYPE2.
     */
    private void trackScene() {
        if (bannersResponse != null) {
            if (bannersResponse.layout == 1) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE1);
            } else if (bannersResponse.layout == 2) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE2);
            } else if (bannersResponse.layout == 101) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE1);
            } else if (bannersResponse.layout == 102) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE2);
            } else if (bannersResponse.layout == 103) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE3);
            }
        }
    }
}
