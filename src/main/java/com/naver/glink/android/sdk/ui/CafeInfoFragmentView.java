/*
 * Shows a cafe's profile screen: cover and icon images, name, managers, member, visit and article
 * counts, description and link. loadData fetches the config first and only then the cafe detail,
 * passing both to bindCafeInfo, which fills every view and finally reveals the scroll view. Until
 * that binding runs the content stays hidden, so a failure in either request leaves it hidden and
 * hands the error to showError. Sizes go through SdkConfig's layout scaler or dp conversion, and
 * the plug-mode flag swaps logos and placeholder drawables and hides the today-visit figures.
 */
package com.naver.glink.android.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.DensityUtils;
import com.naver.glink.android.sdk.util.UrlOpener;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;

public class CafeInfoFragmentView extends PlugFragmentView {

    /**
     * Arguments start as an empty Bundle, and nothing in this class reads from them.
     */
    public static CafeInfoFragmentView newInstance(Context context) {
        Bundle bundle = new Bundle();

        CafeInfoFragmentView cafeInfoView = new CafeInfoFragmentView(context);
        cafeInfoView.setArguments(bundle);

        return cafeInfoView;
    }

    public CafeInfoFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.scroll_view).setVisibility(View.GONE); // 요청 성공 시 다시 보이게

        view.findViewById(R.id.close).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                close();
            }
        });

        // Called on every view creation, so recreating the view repeats both requests.
        loadData();
    }

    /**
     * Runs in the detail request's callback with both responses present. It must stay the final
     * step of loading, because it is what makes the scroll view visible.
     */
    private void bindCafeInfo(View view, final Responses.CafeDetail cafeDetail, final Responses.ConfigResponse config) {
        ImageView copyright = view.findViewById(R.id.copyright);

        // 맨 윗부분
        ImageView backgroundImg = view.findViewById(R.id.cafe_background_img);
        View backgroundGradation = view.findViewById(R.id.cafe_background_gradation);
        View backgroundDimmed = view.findViewById(R.id.cafe_background_img_dimmed);
        ImageView iconImg = view.findViewById(R.id.cafe_icon_img);

        View infoLayout = view.findViewById(R.id.cafe_info_layout);
        // 카페 집계 정보
        View countLayout = view.findViewById(R.id.cafe_count_layout);

        TextView cafeName = view.findViewById(R.id.cafe_name);
        TextView memberGrade = view.findViewById(R.id.member_grade);
        TextView memberName = view.findViewById(R.id.member_name);

        TextView memberCount = view.findViewById(R.id.cafe_member_count);
        TextView todayVisitCount = view.findViewById(R.id.today_visit_count);
        TextView totalArticleCount = view.findViewById(R.id.total_article_count);

        View countLine = view.findViewById(R.id.cafe_info_count_line);
        TextView noCountTitle = view.findViewById(R.id.cafe_info_no_count_title);
        TextView cafeInfo = view.findViewById(R.id.cafe_info);
        TextView menuLinkText = view.findViewById(R.id.menu_link_text);

        ((RelativeLayout.LayoutParams) iconImg.getLayoutParams())
                .setMargins(0, SdkConfig.getLayoutScaler().toPixel(SdkConfig.isLandscape() ? (56+16) : (56+16)),
                            SdkConfig.isLandscape() ? DensityUtils.dpToPx(15) : DensityUtils.dpToPx(24), // dp
                            0);
        ((RelativeLayout.LayoutParams) infoLayout.getLayoutParams())
                .setMargins(0, 0, 0,
                        SdkConfig.isLandscape() ? DensityUtils.dpToPx(15) : DensityUtils.dpToPx(18));

        // The cover and the dimmed layer share a height of 144 scaled units and the gradation uses
        // 96, the same in both orientations; every width is passed to setSize as -1.
        SdkConfig.getLayoutScaler().setSize(backgroundImg, -1, SdkConfig.isLandscape() ? 144 : 144);
        SdkConfig.getLayoutScaler().setSize(backgroundGradation, -1, SdkConfig.isLandscape() ? 96 : 96);
        SdkConfig.getLayoutScaler().setSize(backgroundDimmed, -1, SdkConfig.isLandscape() ? 144 : 144);

        // 아이콘 이미지 크기 고정
        SdkConfig.getLayoutScaler().setSize(iconImg, 56 + 40, 56 + 40);
        // Plug mode uses a 56x14 logo and the other mode 86x18, both in scaler units.
        SdkConfig.getLayoutScaler().setSize(copyright, SdkConfig.isPlug() ? 56 : 86, SdkConfig.isPlug() ? 14 : 18);

        // The white logo drawn over the cover is chosen by plug mode and loaded from a remote
        // address.
        Glide.with(getContext())
                .load(SdkConfig.isPlug() ? "https://cdn.example/static/m/plug/default/pluglogo_white.png"
                        : "https://cdn.example/static/m/plug/default/cafelogo_white.png")
                .into(copyright);

        // Rounds the icon with a corner radius of 19 scaled units on a 96-unit image. If this view
        // is no longer attached to a window when Glide delivers the bitmap, the bitmap is dropped.
        BitmapImageViewTarget iconTarget = new BitmapImageViewTarget(iconImg) {
            @Override
            protected void setResource(Bitmap resource) {
                if (isAttachedToWindow() == false) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCornerRadius(SdkConfig.getLayoutScaler().toPixel(19));
                setDrawable(circularBitmapDrawable);
            }
        };

        // Plug and cafe modes have different empty-thumbnail drawables. The drawable serves as the
        // whole icon when no URL is given and as the loading placeholder otherwise.
        int iconNo = SdkConfig.isPlug() ? R.drawable.pl_img_thumb_none : R.drawable.cf_img_thumb_none;
        if (TextUtils.isEmpty(cafeDetail.iconImageUrl)) {
            Glide.with(getContext())
                    .load(iconNo)
                    .asBitmap()
                    .fitCenter()
                    .into(iconTarget);
        } else {
            Glide.with(getContext())
                    .load(cafeDetail.iconImageUrl)
                    .asBitmap()
                    .placeholder(iconNo)
                    .fitCenter()
                    .into(iconTarget);
        }

        // cafe info
        if (TextUtils.isEmpty(cafeDetail.topCoverImageUrl)) {
            // Without a cover URL, the old bitmap is cleared and the black2_opacity_20 color is
            // shown as the background instead.
            backgroundImg.setImageBitmap(null);
            backgroundImg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
        } else {
            Glide.with(getContext())
                    .load(cafeDetail.topCoverImageUrl)
                    .asBitmap()
                    .into(backgroundImg);
        }

        cafeName.setText(cafeDetail.cafeName);

        // Shows the first manager's nickname followed by the formatted count of the others; e.g.
        // three managers give the nickname plus cafe_manager_count filled with 2. With no
        // managers, the text stays as laid out.
        if (cafeDetail.managers != null && cafeDetail.managers.size() > 0) {
            StringBuilder nameBuilder = new StringBuilder("");

            nameBuilder.append(cafeDetail.managers.get(0).nickname);
            if (cafeDetail.managers.size() > 1) {
                nameBuilder.append(String.format(getString(R.string.cafe_manager_count),cafeDetail.managers.size() - 1));
            }

            memberName.setText(nameBuilder.toString());
        }

        memberCount.setText(formatString(R.string.count_format, cafeDetail.memberCount));

        // 플러그에서는 today visit 미표시
        if (SdkConfig.isPlug() == false) {
            // In plug mode the visit count is not set, and its layout and divider are hidden
            // further down.
            todayVisitCount.setText(formatString(R.string.count_format, cafeDetail.todayVisitCount));
        }

        totalArticleCount.setText(formatString(R.string.count_format, cafeDetail.articleCount));

        cafeInfo.setText(cafeDetail.desc);

        // When the cafe URL is empty, a click on the link does nothing.
        menuLinkText.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!TextUtils.isEmpty(cafeDetail.cafeUrl)) {
                    UrlOpener.open(getContext(), cafeDetail.cafeUrl);
                }
            }
        });

        menuLinkText.setText(cafeDetail.cafeUrl);


        View todayVisitLayout = view.findViewById(R.id.today_visit_layout);
        View todayVisitDivider = view.findViewById(R.id.today_visit_divider);

        if (SdkConfig.isPlug()) {
            todayVisitLayout.setVisibility(View.GONE);
            todayVisitDivider.setVisibility(View.GONE);
        } else {
            todayVisitLayout.setVisibility(View.VISIBLE);
            todayVisitDivider.setVisibility(View.VISIBLE);
        }

        // ENSURE 요청 성공 처리
        view.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);

        // When the config hides counts, the count row and its line give way to the no-count title,
        // and otherwise the reverse; each bind sets all three explicitly.
        if (config.isCountHidden()) {
            countLayout.setVisibility(View.GONE);
            countLine.setVisibility(View.GONE);

            noCountTitle.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            countLine.setVisibility(View.VISIBLE);

            noCountTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // The detail request is nested in the config callback, so it starts only after the config
        // succeeds, and it uses the captured final config.
        ArticleRequests.requestConfig(getContext(), new RequestListener() {

            public void onConfigLoaded(@NonNull final Responses.ConfigResponse config) {

                // Only this inner request asks for a progress indicator.
                ArticleListRequest.cafeInfo().showProgress(true).execute(getContext(), new RequestListener() {
                    public void onCafeDetailLoaded(@NonNull Responses.CafeDetail response) {

                        bindCafeInfo(CafeInfoFragmentView.this, response, config);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        showError(error);
                    }

                    @Override
                    public void onSuccess(@NonNull Response response) {
                        // onSuccess casts the generic response to the expected type and hands it
                        // to the named method.
                        onCafeDetailLoaded((Responses.CafeDetail) response);
                    }
                });

            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // A config failure ends loading here, and the detail request is never sent.
                showError(error);
            }

            @Override
            public void onSuccess(@NonNull Response response) {
                onConfigLoaded((Responses.ConfigResponse) response);
            }

        });

    }

}
