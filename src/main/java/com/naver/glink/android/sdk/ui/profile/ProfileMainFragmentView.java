/*
 * Shows one member's profile: a header with image, nickname, grade and visit count, and rows that
 * lead to the member's posts, comments, likes and live items, each with a count. After the view is
 * built, cafe info is fetched and refreshLoginState either starts a login or calls refresh;
 * refresh fetches cafe info again and passes it to requestProfile, whose success goes through
 * applyProfile to the binding methods. Join, terms and login failures cover the content with a
 * CafeJoinView or CafeInfoView overlay; clearOverlays removes them, and the overlays' success
 * callbacks call refresh. The profile field, filled by each successful load, is read by the image,
 * nickname and row tap handlers.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.ArticleNotifier;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.DeviceUtils;
import com.naver.glink.android.sdk.util.JackpotLogger;
import com.naver.glink.android.sdk.util.Logger;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.api.requests.ArticleListRequest;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.profile.articles.ProfileTab;
import com.naver.glink.android.sdk.ui.streaming.StreamingHelper;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.viewer.ImageViewer;
import com.naver.plug.android.core.api.PlugError;
import com.naver.plug.android.core.api.Response;
import com.naver.plug.android.core.api.request.RequestListener;
import com.naver.plug.android.core.util.NetworkUtils;
import com.squareup.otto.Subscribe;

/**
 * Fragment view whose three arguments decide which member is loaded, which header controls are
 * active and how the like and live rows behave.
 */
public class ProfileMainFragmentView extends PlugFragmentView {
    private static final Logger logger = Logger.getLogger(ProfileMainFragmentView.class.getSimpleName());
    /**
     * Argument keys written by newInstance and read back in onCreate; each one maps to one of the
     * three fields below.
     */
    private static final String OTHER_PROFILE_KEY = "com.naver.glink.OTHERPROFILE";
    private static final String OTHER_PROFILE_ID_KEY = "com.naver.glink.OTHERPROFILE_ID";
    private static final String IS_MY_PROFILE_KEY = "com.naver.glink.IS_MY_PROFILE";
    /**
     * Id passed by create for the member's own profile; own-profile requests take no id, so
     * requestProfile never sends this value.
     */
    private static final String NO_MEMBER_ID = "-1";

    /**
     * Used only when isOtherProfile is true, both for the profile request and as the member id
     * passed by the row taps.
     */
    private String otherProfileId;
    /**
     * When true, the back button is shown, the nickname setting icon is hidden and nickname taps
     * are blocked, a member request is sent instead of the own one, and the loaded id is not
     * stored on the device.
     */
    private boolean isOtherProfile;
    /**
     * Kept apart from isOtherProfile; it decides the like and live row states in
     * updateTabVisibility and is passed on to the article list screen.
     */
    private boolean isMyProfile;

    /**
     * Root of the inflated layout; both overlays are added to it and removed from it.
     */
    private ViewGroup contentContainer;
    private View profileInfoLayout;
    private View articlesLayout;

    /**
     * Each overlay exists at most once; clearOverlays sets them back to null so they can be
     * created again later.
     */
    private CafeInfoView cafeInfoView;
    private CafeJoinView cafeJoinView;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first successful load; the image tap returns early while it is null.
     */
    private Responses.ProfileResponse profile;
    private ImageView profileImage;
    private TextView nicknameText;
    private TextView gradeText;
    private View visitTextView;
    private TextView visitCountText;
    private View postLayout;
    private View commentLayout;
    private View likeLayout;
    private View liveLayout;

    private TextView articleCountText;
    private TextView commentCountText;
    private TextView likeCountText;
    private TextView liveCountText;

    public ProfileMainFragmentView(Context context) {
        super(context);
    }

    /**
     * Entry point for the member's own profile: not another member, placeholder id, and
     * isMyProfile set to true.
     */
    public static ProfileMainFragmentView create(Context context) {
        return newInstance(context, false, NO_MEMBER_ID, true);
    }

    /**
     * Values go into the argument Bundle rather than fields, so onCreate is where they reach the
     * fields.
     */
    public static ProfileMainFragmentView newInstance(Context context, boolean isOtherProfile, String otherProfileId, boolean isMyProfile) {
        ProfileMainFragmentView fragment = new ProfileMainFragmentView(context);
        Bundle args = new Bundle();
        args.putBoolean(OTHER_PROFILE_KEY, isOtherProfile);
        args.putString(OTHER_PROFILE_ID_KEY, otherProfileId);
        args.putBoolean(IS_MY_PROFILE_KEY, isMyProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false and otherProfileId stays null, which is the
        // own-profile layout.
        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean(OTHER_PROFILE_KEY);
            otherProfileId = getArguments().getString(OTHER_PROFILE_ID_KEY);
            isMyProfile = getArguments().getBoolean(IS_MY_PROFILE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // With a null root and attach set to false, the inflated root is returned on its own.
        return inflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout root must be a ViewGroup, because the overlays are added straight to it.
        contentContainer = ((ViewGroup) view);
        profileInfoLayout = view.findViewById(R.id.profile_info_layout);
        // Both sections stay hidden until bindProfileHeader shows them after a profile has loaded.
        profileInfoLayout.setVisibility(GONE);
        articlesLayout = view.findViewById(R.id.profile_articles_layout);
        articlesLayout.setVisibility(GONE);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        // Pulling down reruns the full refresh; the spinner is turned off in onFinally of
        // requestProfile.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        View back = view.findViewById(R.id.back);
        back.setVisibility(isOtherProfile ? VISIBLE : GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabNavigator.goBack();
            }
        });

        // The nickname listener is set in every case, but for another member's profile the layout
        // is made unclickable and disabled, so a tap does not reach showNicknameDialog.
        view.findViewById(R.id.header_nickname_setting).setVisibility(isOtherProfile ? GONE : VISIBLE);
        View nicknameLayout = view.findViewById(R.id.header_mem_name_layout);
        nicknameLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showNicknameDialog();
            }
        });
        nicknameLayout.setClickable(!isOtherProfile);
        nicknameLayout.setEnabled(!isOtherProfile);

        nicknameText = view.findViewById(R.id.header_nickname);
        gradeText = view.findViewById(R.id.header_grade);
        visitTextView = view.findViewById(R.id.header_visit_text);
        visitCountText = view.findViewById(R.id.header_visit_count);
        profileImage = view.findViewById(R.id.profile_image);
        profileImage.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Taps before the first load finishes are ignored.
                if (profile == null)
                    return;

                // Open the profile image in the viewer, asking for a larger variant when the URL has a type parameter
                StringBuilder url = new StringBuilder();
                if (TextUtils.isEmpty(profile.profileImage)) {
                    url.append("https://ssl.pstatic.net/static/m/cafe/plug/default/gl_desktop_profile_dimg.png");
                } else {
                    if (!profile.profileImage.contains("type")) {
                        url.append(profile.profileImage);
                    } else {
                        int index = profile.profileImage.indexOf("type");
                        url.append(profile.profileImage, 0, index);
                        if (profile.profileImage.contains("mcafethumb-phinf")) {
                            url.append("type=wa1280");
                        } else {
                            url.append("type=ff960_960_q50");
                        }
                    }
                }
                ImageViewer.show(url.toString());
            }
        });
        ImageView copyrightImageView = view.findViewById(R.id.copyright);
        // The logo follows the same isPlug choice that setViewScale uses for its size.
        String logoUrl = SdkConfig.isPlug()
                ? "https://ssl.pstatic.net/static/m/plug/default/pluglogo_gray.png"
                : "https://ssl.pstatic.net/static/m/plug/default/cafelogo_gray.png";
        Glide.with(getContext()).load(logoUrl).asBitmap().fitCenter().into(copyrightImageView);

        postLayout = view.findViewById(R.id.profile_articles_post_layout);
        commentLayout = view.findViewById(R.id.profile_articles_comment_layout);
        likeLayout = view.findViewById(R.id.profile_articles_like_layout);
        liveLayout = view.findViewById(R.id.profile_articles_live_layout);
        // Each row opens the article list of the matching type; the id is otherProfileId for
        // another member and the loaded profile's memberId otherwise.
        postLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                TabNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profile.memberId, isMyProfile, ProfileTab.Type.WRITE);
            }
        });
        commentLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                TabNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profile.memberId, isMyProfile, ProfileTab.Type.COMMENT);
            }
        });
        likeLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                TabNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profile.memberId, isMyProfile, ProfileTab.Type.LIKE);
            }
        });
        liveLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                TabNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profile.memberId, isMyProfile, ProfileTab.Type.STREAMING);
            }
        });
        SdkConfig.getTheme().applyTint(view.findViewById(R.id.icon_post_go));
        SdkConfig.getTheme().applyTint(view.findViewById(R.id.icon_comment_go));
        SdkConfig.getTheme().applyTint(view.findViewById(R.id.icon_like_go));
        SdkConfig.getTheme().applyTint(view.findViewById(R.id.icon_live_go));
        articleCountText = view.findViewById(R.id.article_count);
        commentCountText = view.findViewById(R.id.written_comment_count);
        likeCountText = view.findViewById(R.id.like_article_count);
        liveCountText = view.findViewById(R.id.live_article_count);

        // The post, comment and like counts stay hidden until bindArticleCounts checks whether
        // counts may be shown; the live count is not hidden here.
        articleCountText.setVisibility(View.GONE);
        commentCountText.setVisibility(View.GONE);
        likeCountText.setVisibility(View.GONE);

        // Must run after profileImage is assigned above, since it resizes that view.
        setViewScale(view);
        // The cafe info result is not used here; refreshLoginState and refresh each fetch it
        // again.
        ArticleRequests.requestCafeInfo(getContext(), new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
                refreshLoginState();
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a scene entry on every resume; onTabShown logs one as well.
        trackEnterScene();
    }

    /**
     * Sizes go through the shared layout scaler, so they scale with the screen. The image, its
     * container and its stroke all get 70 by 70 so they stay aligned; the logo gets 56 by 14 in
     * plug mode and 86 by 18 otherwise.
     */
    private void setViewScale(View view) {
        View profileImageLayout = view.findViewById(R.id.profile_image_layout);
        View profileImageStroke = view.findViewById(R.id.profile_image_stroke);
        View copyright = view.findViewById(R.id.copyright);

        SdkConfig.getLayoutScaler().setSize(profileImage, 70, 70);
        SdkConfig.getLayoutScaler().setSize(profileImageLayout, 70, 70);
        SdkConfig.getLayoutScaler().setSize(profileImageStroke, 70, 70);
        SdkConfig.getLayoutScaler().setSize(copyright, SdkConfig.isPlug() ? 56 : 86, SdkConfig.isPlug() ? 14 : 18);
    }

    /**
     * The null check keeps only one info overlay in the container. After a login inside the
     * overlay, both profile sections are hidden before refresh, so they only reappear once a new
     * profile has been bound.
     */
    private void showCafeInfoView() {
        if (contentContainer != null && cafeInfoView == null) {
            cafeInfoView = new CafeInfoView(getContext());
            // Full-size layout params make the overlay cover the whole content area.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeInfoView.setLayoutParams(lp);
            cafeInfoView.setOnCafeInfoListener(new CafeInfoView.OnCafeInfoListener() {
                @Override
                public void onLoginCompleted() {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    profileInfoLayout.setVisibility(GONE);
                    articlesLayout.setVisibility(GONE);
                    clearOverlays();
                    refresh();
                }
            });
            contentContainer.addView(cafeInfoView);
        }
    }

    /**
     * The error is handed to the overlay for its message; setup receives the cached cafe info and
     * whether this view is currently attached.
     */
    private void showCafeJoinView(PlugError error) {
        if (contentContainer != null && cafeJoinView == null) {
            cafeJoinView = new CafeJoinView(getContext());
            cafeJoinView.setError(getContext(), error);
            cafeJoinView.setup(getContext(), cafeJoinView, ArticleRequests.getCafeInfo(), isAttachedToWindow());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeJoinView.setLayoutParams(lp);

            cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
                @Override
                public void onJoined(Response response) {
                    // After a join the profile is reloaded, the overlay is removed, and other
                    // screens are told that article lists changed.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    refresh();
                    clearOverlays();
                    ArticleNotifier.notifyArticlesChanged();
                }

                @Override
                public void onJoinFailed(PlugError error) {
                    AlertDialogFragmentView.createConfirmDialog(getContext(), error.errorMessage).show();
                }

                // Logging out from the join overlay asks for confirmation first, then logs out,
                // switches to the banners tab, shows a toast and removes the overlays.
                @Override
                public void onLogoutClicked() {
                    AlertDialogFragmentView.createMessageDialog(getContext(), getString(R.string.logout_confirm_message))
                            .setListener(new AlertDialogFragmentView.ButtonClickListener() {
                                @Override
                                public void notifyPositive(DialogInterface dialog, int which) {
                                    LoginHelper.getLoginType().logout(getContext());
                                    TabNavigator.selectTab(Tab.Type.BANNERS);
                                    Toast.makeText(getContext(), getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                                    clearOverlays();
                                }
                            })
                            .show();
                }
            });

            contentContainer.addView(cafeJoinView);
        }
    }

    /**
     * Does nothing when no overlay exists; an overlay is only created while contentContainer is
     * set, so removing it here has a container to remove it from.
     */
    public void clearOverlays() {
        if (cafeInfoView != null) {
            contentContainer.removeView(cafeInfoView);
            cafeInfoView = null;
        }

        if (cafeJoinView != null) {
            contentContainer.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    @Override
    public void refresh() {
        // Cafe info is fetched first because requestProfile needs it to decide whether counts are
        // hidden.
        ArticleRequests.requestCafeInfo(getContext(), new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
                requestProfile(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    /**
     * Builds one listener for whichever request is chosen below; the stored cafe info travels with
     * it to applyProfile.
     */
    private void requestProfile(final Responses.CafeInfoResponse cafeInfoResponse) {
        RequestListener<Responses.ProfileResponse> loadListener = new RequestListener<Responses.ProfileResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.ProfileResponse profileResponse) {
                // The member id from every successful load of the member's own profile is stored
                // on the device.
                if (!isOtherProfile) {
                    // The member id from every successful load of the member's own profile is
                    // stored on the device.
                    DeviceUtils.setUserId(getContext(), profileResponse.memberId);
                }
                applyProfile(profileResponse, cafeInfoResponse);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // Errors are checked in this order: a pending join only shows a message; a join or
                // terms error hides the content and shows the join overlay; a login error logs out
                // locally and shows the info overlay; anything else shows the server message.
                if (error.isPendingJoinError()) {
                    TabNavigator.stopLoading();
                    showAlert(getString(R.string.waiting_join_apply_message));
                } else if (error.isNeedJoinError() || error.isAgreeTermsError()) {
                    TabNavigator.stopLoading();
                    swipeRefreshLayout.setVisibility(GONE);
                    showCafeJoinView(error);
                } else if (error.isLoginError()) {
                    LoginHelper.getLoginType().logout(getContext());
                    TabNavigator.stopLoading();
                    swipeRefreshLayout.setVisibility(GONE);
                    showCafeInfoView();
                } else {
                    showAlert(error.errorMessage);
                }
            }

            // The loading indicator and the pull-to-refresh spinner are stopped on success as
            // well as on failure.
            @Override
            public void onFinally(Responses.ProfileResponse result, PlugError error) {
                TabNavigator.stopLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // Global mode uses the article list request with the write type and plug mode uses the
        // action request, each in a member form and an own form; when neither mode is set, no
        // request is made.
        if (isOtherProfile) {
            if (SdkConfig.isGlobal()) {
                ArticleListRequest.ofMember(ProfileTab.Type.WRITE.getTypeName(), otherProfileId).execute(getContext(), loadListener);
            } else if (SdkConfig.isPlug()) {
                ArticleActionRequests.ofMember(otherProfileId).execute(getContext(), loadListener);
            }
        } else {
            if (SdkConfig.isGlobal()) {
                ArticleListRequest.ofMine(ProfileTab.Type.WRITE.getTypeName()).execute(getContext(), loadListener);
            } else if (SdkConfig.isPlug()) {
                ArticleActionRequests.ofMine().execute(getContext(), loadListener);
            }
        }
    }

    /**
     * Live counts as on only when the response says live and streaming is enabled. The member's
     * own profile always keeps the like row. Another member's profile hides the like row
     * completely. The live row gets a blank state and stops taking taps when live is off.
     */
    private void updateTabVisibility(Responses.ProfileResponse response) {
        if (response == null)
            return;
        // Example: own profile, response.live true but streaming disabled, so isLive becomes false
        // and the second branch keeps the like row tappable while blanking the live row.
        boolean isLive = response.live;
        if (isLive) {
            isLive = StreamingHelper.isStreamingEnabled();
        }

        View likeBlank = articlesLayout.findViewById(R.id.profile_articles_blank);
        View liveBlank = articlesLayout.findViewById(R.id.profile_articles_live_blank);
        if (isMyProfile && isLive) {
            likeBlank.setVisibility(View.GONE);
            likeLayout.setClickable(true);
            liveBlank.setVisibility(View.GONE);
            liveLayout.setClickable(true);
        } else if (isMyProfile && !isLive) {
            likeBlank.setVisibility(View.GONE);
            likeLayout.setClickable(true);
            liveBlank.setVisibility(View.VISIBLE);
            liveLayout.setClickable(false);
        } else if (!isMyProfile && isLive) {
            likeBlank.setVisibility(View.VISIBLE);
            likeLayout.setOnClickListener(null);
            likeLayout.setVisibility(GONE);
            liveBlank.setVisibility(View.GONE);
            liveLayout.setClickable(true);
        } else {
            likeBlank.setVisibility(View.VISIBLE);
            likeLayout.setOnClickListener(null);
            likeLayout.setVisibility(GONE);
            liveBlank.setVisibility(View.VISIBLE);
            liveLayout.setClickable(false);
        }
    }

    @Override
    public void onTabShown() {
        // Does nothing while the view is not attached to a window.
        if (!isAttachedToWindow())
            return;
        // Each time the tab is shown the login check and profile load run again, so the screen
        // follows a login or logout made elsewhere.
        refreshLoginState();
        trackEnterScene();
    }

    /**
     * Runs from both onResume and onTabShown, so each return to this screen logs one scene entry.
     * Whether it is the user or the login scene depends on the current login state.
     */
    private void trackEnterScene() {
        // Each call logs exactly one scene entry; which scene depends on the current login state.
        if (LoginHelper.getLoginType().isLogin(getContext())) {
            JackpotLogger.log(JackpotEvent.SCENE_ENTER.PROFILE_USER);
        } else {
            JackpotLogger.log(JackpotEvent.SCENE_ENTER.PROFILE_LOGIN);
        }
    }

    private void applyProfile(Responses.ProfileResponse response, Responses.CafeInfoResponse cafeInfoResponse) {
        // The spinner is stopped here as well as in onFinally, so the content never sits behind a
        // running refresh indicator.
        hideProgress();

        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

        // The profile is stored before binding, so taps that happen after this point act on the
        // new data.
        this.profile = response;
        updateTabVisibility(response);
        bindProfileHeader(response, cafeInfoResponse);
        bindArticleCounts(response, cafeInfoResponse);
    }

    private void bindProfileHeader(Responses.ProfileResponse response, Responses.CafeInfoResponse cafeInfoResponse) {
        // A null response hides the header and leaves the article rows as they were.
        if (response == null) {
            profileInfoLayout.setVisibility(View.GONE);
            return;
        }

        profileInfoLayout.setVisibility(View.VISIBLE);
        articlesLayout.setVisibility(View.VISIBLE);

        Glide.with(getContext())
                .load(response.profileImage)
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .centerCrop()
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The image may arrive after the view has been detached; without a context
                        // there are no resources for building the circular drawable.
                        if (getContext() == null)
                            return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setDrawable(circularBitmapDrawable);
                    }
                });
        nicknameText.setText(response.nickname);
        gradeText.setText(response.memberLevelName);
        // When the cafe hides counts, both the visit label and its number are hidden. Otherwise
        // the count is grouped for the default locale, for example 12345 shown as "12,345" in
        // English.
        if (cafeInfoResponse.isCountHidden()) {
            visitTextView.setVisibility(View.GONE);
            visitCountText.setVisibility(View.GONE);
        } else {
            visitCountText.setText(String.format("%,d", response.visitCount));
        }
    }

    private void bindArticleCounts(Responses.ProfileResponse profile, Responses.CafeInfoResponse cafeInfoResponse) {
        if (profile == null) {
            articlesLayout.setVisibility(View.GONE);
        }

        // The three counts are shown or hidden together on every bind, undoing the hiding done in
        // onViewCreated when counts are allowed.
        if (cafeInfoResponse.isCountHidden()) {
            articleCountText.setVisibility(View.GONE);
            commentCountText.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
        } else {
            articleCountText.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
        }

        articleCountText.setText(String.format("%,d", profile.count.write));
        commentCountText.setText(String.format("%,d", profile.count.comment));
        likeCountText.setText(String.format("%,d", profile.count.like));
        // The live count text is set only when the response says live; its visibility is not
        // changed here.
        if (profile.live) {
            liveCountText.setText(String.format("%,d", profile.count.live));
        }
    }

    /**
     * Fetches cafe info, then checks login. When the user is not logged in, an interactive login
     * starts: success removes overlays and reloads; failure shows a network toast when offline, or
     * otherwise hides the content and shows the info overlay. When the user is logged in, being
     * offline only shows the toast; being online removes overlays and reloads.
     */
    private void refreshLoginState() {
        ArticleRequests.requestCafeInfo(getContext(), new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
                if (!LoginHelper.getLoginType().isLogin(getContext())) {
                    LoginHelper.getLoginType().builder(getContext(), new Glink.OnLoggedInListener() {
                        @Override
                        public void onLoggedIn(boolean result) {
                            if (result) {
                                clearOverlays();
                                refresh();
                            } else {
                                if (!NetworkUtils.isConnected(getContext())) {
                                    showToast(R.string.network_error);
                                    return;
                                }
                                swipeRefreshLayout.setVisibility(GONE);
                                showCafeInfoView();
                            }
                        }
                    }).setInteractive(true).start();
                } else {
                    if (!NetworkUtils.isConnected(getContext())) {
                        showToast(R.string.network_error);
                        return;
                    }
                    clearOverlays();
                    refresh();
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    /**
     * The fragment tag "nickName" is how a dialog that is already showing is found; the back stack
     * name adds the current time so each entry is unique. A result that reports an update reloads
     * the profile.
     */
    private void showNicknameDialog() {
        // Skip when the nickname dialog is already showing
        if (DialogFragmentManager.getInstance().findFragment("nickName") != null) {
            return;
        }

        DialogFragmentManager.getInstance().beginTransaction()
                .add(ProfileModifyDialogFragmentView.newInstance(getContext(), profile, new ProfileModifyDialogFragmentView.ResultListener() {
                    @Override
                    public void onResult(boolean isUpdated) {
                        if (isUpdated) {
                            refresh();
                        }
                    }
                }), "nickName")
                .addToBackStack(ProfileModifyDialogFragmentView.class.getName() + System.currentTimeMillis())
                .commit();
    }

    /**
     * Receives login results from the event bus. A logout hides the content; the null check covers
     * events that arrive before the view has been built.
     */
    @Subscribe
    public void onLoginStateChanged(LoginHelper.LoginResult loginResult) {
        if (loginResult != null && !loginResult.loggedIn && swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(GONE);
        }
    }
}
