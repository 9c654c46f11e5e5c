/*
 * Decides which login backend the SDK uses and hides each behind one strategy interface, so
 * callers go through getLoginType() instead of touching the underlying SDKs. NAVER drives the
 * OAuthLogin library and NEO_ID drives NeoIdSdkManager. Both set up their SDK lazily before
 * checking state, and both share the same logout cleanup: cookies, stored user id and profile, and
 * cached article requests are cleared, ending with a LoginResult(false) event on the EventBus.
 * refreshLogin uses the current strategy either to start a silent login flow or to report success
 * straight away.
 */
package com.naver.glink.android.sdk.login;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.DeviceUtils;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.api.requests.ArticleActionRequests;
import com.naver.glink.android.sdk.api.requests.ArticleRequests;
import com.naver.glink.android.sdk.login.flow.LoginFlowBuilder;
import com.naver.glink.android.sdk.login.neoid.NeoIdSdkManager;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class LoginHelper {

    /**
     * Event payload for the EventBus; logout in both strategies posts it with loggedIn false.
     */
    public static class LoginResult {
        public boolean loggedIn;
        public LoginResult(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /**
     * Contract implemented by each LoginType constant. init must tolerate repeated calls because
     * both constants' isLogin and logout call it before doing anything else.
     */
    interface LoginStrategy {

        void init(Context context);

        LoginFlowBuilder builder(Context context, Glink.OnLoggedInListener onLoggedInListener);

        void login(Context context, Glink.OnLoggedInListener onLoggedInListener);

        void logout(Context context);

        boolean isLogin(Context context);

        String getAccessToken();

        boolean isNeedRefreshToken(Context context);

    }

    public enum LoginType implements LoginStrategy {
        NAVER {
            @Override
            public void init(Context context) {
                if (context != null) {
                    // Setup runs only while the library reports NEED_INIT, so the repeated calls
                    // from isLogin and the other checks do nothing once it is initialized.
                    if (OAuthLoginState.NEED_INIT.equals(OAuthLogin.getInstance().getState(context))) {
                        String appKey = SdkConfig.getAppConfig().naverLogin.clientId;
                        String appSecret = SdkConfig.getAppConfig().naverLogin.clientSecret;
                        String appName = "glink";

                        OAuthLogin.getInstance().init(context, appKey, appSecret, appName);
                    }
                }
            }

            @Override
            public LoginFlowBuilder builder(Context context, Glink.OnLoggedInListener onLoggedInListener) {
                // With no context a no-op builder is returned, so login() and refreshLogin can
                // call start() on the result without a null check.
                return context == null ? EMPTY_BUILDER : new NaverLoginBuilder(onLoggedInListener);
            }

            @Override
            public void login(Context context, Glink.OnLoggedInListener onLoggedInListener) {
                builder(context, onLoggedInListener).start();
            }

            @Override
            public void logout(Context context) {
                if (context != null) {
                    // init runs first so the OAuthLogin logout below acts on an initialized
                    // library, even if nothing else has touched it in this process.
                    init(context);

                    OAuthLogin.getInstance().logout(context);
                    LoginHelper.clearCookies(context);
                    DeviceUtils.setUserId(context, null);
                    DeviceUtils.setUserProfile(context, null);

                    // All local state is cleared before the event below is posted, so subscribers
                    // reacting to it observe the logged-out state.
                    ArticleRequests.clear();

                    // 로그아웃 이벤트
                    EventBus.post(new LoginResult(false));
                }
            }

            @Override
            public boolean isLogin(Context context) {
                // init ignores a null context itself, and the method then returns false for it.
                init(context);

                return context != null && OAuthLoginState.OK == OAuthLogin.getInstance().getState(context);
            }

            @Override
            public String getAccessToken() {
                // Uses the SDK-wide context because the interface method takes none; returns null
                // until SdkConfig holds a context.
                Context context = SdkConfig.getContext();
                if (context == null) return null;

                return OAuthLogin.getInstance().getAccessToken(context);
            }

            @Override
            public boolean isNeedRefreshToken(Context context) {
                init(context);

                return context != null && OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance().getState(context);
            }
        },

        NEO_ID {
            @Override
            public void init(Context context) {
                if (context != null) {
                    // Same lazy pattern as NAVER: NeoIdSdkManager is initialized only while its
                    // token state is NEED_INIT.
                    if (NeoIdSdkManager.NeoIdTokenState.NEED_INIT == NeoIdSdkManager.getTokenState()) {
                        NeoIdSdkManager.init(context);
                    }
                }
            }

            @Override
            public LoginFlowBuilder builder(Context context, Glink.OnLoggedInListener onLoggedInListener) {
                return context == null ? EMPTY_BUILDER : new NeoIdLoginBuilder(onLoggedInListener);
            }

            @Override
            public void login(Context context, Glink.OnLoggedInListener onLoggedInListener) {
                builder(context, onLoggedInListener).start();

            }

            @Override
            public void logout(Context context) {
                if (context != null) {
                    init(context);

                    // The server logout request gets a null listener, so its result is not
                    // observed and does not block the local cleanup. It goes first, while the
                    // token it carries is still valid.
                    ArticleActionRequests.logoutRequest().execute(context, null);
                    NeoIdSdkManager.logout();
                    LoginHelper.clearCookies(context);
                    DeviceUtils.setUserId(context, null);
                    DeviceUtils.setUserProfile(context, null);

                    ArticleRequests.clear();

                    // 로그아웃 이벤트
                    EventBus.post(new LoginResult(false));
                }
            }

            @Override
            public boolean isLogin(Context context) {
                init(context);

                return context != null && NeoIdSdkManager.NeoIdTokenState.OK == NeoIdSdkManager.getTokenState();
            }

            @Override
            public String getAccessToken() {
                return NeoIdSdkManager.getAccessToken();
            }

            @Override
            public boolean isNeedRefreshToken(Context context) {
                // NEO_ID never asks for a refresh, so refreshLogin under this type always reports
                // success to its listener without starting a flow.
                return false;
            }
        },
    }

    /**
     * No-op flow used when there is no context. Its setters return itself, so chains such as
     * setInteractive(false).start() still run, doing nothing.
     */
    private static LoginFlowBuilder EMPTY_BUILDER = new LoginFlowBuilder() {
        @Override
        public void start() {}

        @Override
        public LoginFlowBuilder setMessage(String message, AlertDialogFragmentView.ButtonClickListener listener) {
            return this;
        }

        @Override
        public LoginFlowBuilder setInteractive(boolean interactive) {
            return this;
        }

    };

    private static void clearCookies(Context context) {
        // From LOLLIPOP_MR1 on, cookies are removed with no completion callback and flush()
        // persists the removal. Older devices wrap the removal in a CookieSyncManager session and
        // call sync() to write it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static LoginType getLoginType() {
        // The type is read from SdkConfig on every call and is not cached here.
        return getLoginType(SdkConfig.isNaverLogin());
    }

    public static LoginType getLoginType(boolean isNaverLogin) {
        return isNaverLogin ? LoginType.NAVER : LoginType.NEO_ID;
    }

    /**
     * 로그인 세션 체크 없이 refresh 여부 체크
     */
    public static void refreshLogin(Context context, Glink.OnLoggedInListener onLoggedInListener) {
        // Worked case: NAVER with a null context reports no refresh need, so the listener gets
        // onLoggedIn(true). When OAuthLogin is in NEED_REFRESH_TOKEN, a non-interactive flow
        // starts, and the listener is handed to that flow instead of being called here.
        if (LoginHelper.getLoginType().isNeedRefreshToken(context)) {
            LoginHelper.getLoginType().builder(context, onLoggedInListener)
                    .setInteractive(false)
                    .start();
        } else {
            if (onLoggedInListener != null) {
                onLoggedInListener.onLoggedIn(true);
            }
        }
    }

    /**
     * Both NeoId values are read from the plug config on each call and are not cached here.
     */
    public static String getNeoIdServiceId() {
        return SdkConfig.getPlugConfig().plugNeoIdServiceId;
    }

    public static String getNeoIdServiceKey() {
        return SdkConfig.getPlugConfig().plugNeoIdServiceKey;
    }

}
