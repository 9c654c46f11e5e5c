/*
 * Full-screen SDK dialog window hosting the tab UI, a WebView custom view, fullscreen video,
 * collapse and expand, and back-key handling. onCreate() reads the StartTo destination from the
 * arguments, and onViewCreated() builds the presenter, the screen controller and the tabs with it.
 * The view listens on the EventBus only between onResume() and onPause(). collapse() hides the
 * dialog and, on API 24 and up, also shrinks the window to 0x0 and makes the decor invisible;
 * navigateTo() shows it again and restores the size. dispatchKeyEvent() unwinds the back key one
 * layer at a time before finishing the SDK.
 */
package com.naver.glink.android.sdk.ui.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.util.BackKeyChecker;
import com.naver.glink.android.sdk.util.KeyboardUtil;
import com.naver.glink.android.sdk.util.Logger;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.widget.video.PlugVideoView;
import com.naver.glink.android.sdk.ui.write.WriteFragmentView;

/**
 * SDK 전체화면
 */
public class MainFragmentView extends DialogFragmentView {

    private static final Logger logger = Logger.getLogger(MainFragmentView.class.getSimpleName());

    /**
     * Bundle key under which newInstance() stores the StartTo that onCreate() reads back.
     */
    public static final String argStartTo = "com.naver.glink.ARG_START_TO";

    MainPresenter presenter;
    ScreenController screenController;

    private PlugVideoView fullscreenVideoView;
    private ViewGroup customViewLayout;
    private StartTo startTo;
    /**
     * Mirrors the dialog's hidden state; navigateTo() reads it for WRITE before clearing it.
     */
    private boolean collapsed;
    /**
     * Set in onViewCreated(): true on API 24 (N) or higher, where collapse and restore also change
     * the window size and decor visibility.
     */
    private boolean needsWindowResize;
    /**
     * Orientation captured when the view is created; onConfigurationChanged() compares against it.
     */
    private int windowOrientation;
    /**
     * Non-null exactly while a custom view is shown; it also serves as the flag that blocks a
     * second one.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    public MainFragmentView(Context context) {
        super(context);
    }

    public static MainFragmentView newInstance(Context context, StartTo startTo) {
        MainFragmentView result = new MainFragmentView(context);

        Bundle bundle = new Bundle();
        bundle.putParcelable(argStartTo, startTo);
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments startTo stays null and TabNavigator.setUp() receives null.
            startTo = bundle.getParcelable(argStartTo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logger.debug("onViewCreated");
        presenter = new MainPresenter(this);
        presenter.start(getContext(), SdkConfig.getScreenInfo());

        screenController = new ScreenController(this);
        screenController.start(getContext(), SdkConfig.getScreenInfo());
        customViewLayout = (ViewGroup) view.findViewById(R.id.custom_view_layout);
        windowOrientation = getResources().getConfiguration().orientation;

        TabNavigator.setUp(getContext(), view, startTo);
        needsWindowResize = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Rotating away from the orientation the window opened in stops the SDK instead of
        // relayouting it.
        if (SdkConfig.isShowing()
                && (newConfig.orientation != windowOrientation)) {
            SdkConfig.finish(getContext());
        }
    }

    @Override
    protected void configureWindow(WindowManager.LayoutParams params) {
        if (params == null) return;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus one pixel; for a screen height of 1920 the window is
        // 1919 tall. setExpanded() and navigateTo() use the same value.
        params.height = SdkConfig.getScreenInfo().getSize().y - 1;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0;
        params.format = PixelFormat.TRANSPARENT;

        params.windowAnimations = android.R.style.Animation_Dialog;
        // Hardware acceleration is requested for the window, and FLAG_FULLSCREEN hides the status
        // bar while the window is shown.
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // ADJUST_PAN moves the content up to keep the focused field visible instead of resizing
        // the window as the input window does.
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always drops any fullscreen video back to normal before the event
        // subscription ends.
        exitFullscreenVideo();
        EventBus.unregister(this);
    }

    /**
     * Keeps the current width and switches the height between full screen and screen height minus
     * one.
     */
    public void setExpanded(boolean expand) {
        int width = getWindowParam().width;
        int height = expand ? ViewGroup.LayoutParams.MATCH_PARENT : SdkConfig.getScreenInfo().getSize().y - 1;
        resizeWindow(width, height);
    }

    public void showCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second request is refused by calling its own hide
        // callback at once.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }
        SurfaceView sv = findSurfaceView((ViewGroup) view);
        if (sv != null) {
            // Puts the video surface above the window so it is drawn over the dialog's content.
            sv.setZOrderOnTop(true);
        }
        customViewLayout.setVisibility(View.VISIBLE);
        customViewLayout.addView(view);
        // The wrapper clears the state, removes the view and then forwards to the WebView's
        // callback; hideCustomView() and the back key both go through it.
        customViewCallback = new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                customViewCallback = null;
                view.setVisibility(View.GONE);
                customViewLayout.removeView(view);
                customViewLayout.setVisibility(View.GONE);
                callback.onCustomViewHidden();
            }
        };
    }

    public void hideCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * Depth-first search that returns the first SurfaceView found, descending into each child
     * group before checking the child itself; null if none.
     */
    private SurfaceView findSurfaceView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                SurfaceView view = findSurfaceView((ViewGroup) child);
                if (view != null) {
                    return view;
                }
            }
            if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            }
        }
        return null;
    }

    public void collapse() {
        setCollapsed(true);
        // This toggles the soft input rather than hiding it, so the result depends on whether the
        // keyboard was up.
        KeyboardUtil.toggleSoftInput(getContext(), this);
        if (needsWindowResize) {
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // A 0x0 window on API 24+ keeps the collapsed dialog from taking space or touches.
            params.width = 0;
            params.height = 0;
            WindowManager manager = dialog.getWindow().getWindowManager();
            if (manager != null) {
                manager.updateViewLayout(dialog.getWindow().getDecorView(), params);
            }
        }
    }

    public void navigateTo(StartTo startTo) {
        if (startTo != null) {
            switch (startTo.destination) {
                case MENU:
                    TabNavigator.showMenu(startTo.menu, false, false);
                    break;
                case ARTICLE:
                    TabNavigator.showArticle(startTo.article);
                    break;
                case WRITE:
                    // For WRITE the current collapsed flag is passed along, so it must be read
                    // here before setCollapsed(false) below clears it.
                    TabNavigator.showMenu(startTo.writeMenu, false, collapsed);
                    break;
            }
        }
        // Runs even when startTo is null, so calling navigateTo(null) simply restores a collapsed
        // window.
        setCollapsed(false);
        if (needsWindowResize) {
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = SdkConfig.getScreenInfo().getSize().y - 1;
            WindowManager manager = dialog.getWindow().getWindowManager();
            if (manager != null) {
                manager.updateViewLayout(dialog.getWindow().getDecorView(), params);
            }
        }
    }

    private void setCollapsed(boolean collapse) {
        collapsed = collapse;
        setDialogHidden(collapse);
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public void setFullscreenVideoView(PlugVideoView videoView) {
        this.fullscreenVideoView = videoView;
    }

    private void exitFullscreenVideo() {
        if (fullscreenVideoView != null) {
            fullscreenVideoView.setFullscreen(false);
            fullscreenVideoView = null;
        }
    }

    /**
     * Back key order: close the custom view, then exit fullscreen video, then handle the back
     * stack, and only then finish the SDK.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (BackKeyChecker.isBackKey(event)) {
            if (customViewCallback != null) {
                hideCustomView();
                return true;
            } else if (fullscreenVideoView != null) {
                exitFullscreenVideo();
                return true;
            } else if (DialogFragmentManager.getInstance().getBackStackCount() > 0) {
                WriteFragmentView writeFragmentView = TabNavigator.getWriteFragmentView();
                // An open write screen gets its own close(); otherwise one back-stack entry
                // finishes the SDK and more than one pops the top entry.
                if (writeFragmentView != null) {
                    writeFragmentView.close();
                } else if (DialogFragmentManager.getInstance().getBackStackCount() == 1) {
                    SdkConfig.finish(getContext());
                } else {
                    DialogFragmentManager.getInstance().popBackStack();
                }
                return true;
            }
            prepareClose();
            SdkConfig.finish(getContext());
            return true;
        } else {
            // Every key other than back takes the default dialog handling.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("plug", "plug plug onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("plug", "plug plug onDetachedFromWindow");
    }
}
