/*
 * Gives each screen the lifecycle hooks the manager calls, with empty defaults for subclasses to
 * fill, plus shared helpers for progress, errors, toasts, the keyboard and the event bus. onResume
 * and onPause keep a resumed flag in step with bus registration, and runnables queued through
 * runWhenResumed wait for that flag. Reloading goes from refresh to loadData, which subclasses
 * override.
 */
package com.naver.glink.android.sdk.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.KeyboardUtil;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.naver.plug.android.core.api.PlugError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK screens. A View, not an android Fragment: {@code DialogFragmentManager} attaches and detaches it and
 * calls the lifecycle below: onAttach, onCreate, onCreateView (that view goes inside this FrameLayout),
 * onViewCreated, onStart, onResume, and on detach onPause, onStop, onDestroy. Screens in a tab get onTabShown/onTabHidden as tabs change.
 * Registered on the event bus while visible (onResume to onPause).
 */
public class PlugFragmentView extends FrameLayout {

    /**
     * Null until setArguments is called; subclasses read it in onCreate.
     */
    private Bundle arguments;

    public PlugFragmentView(Context context) {
        super(context);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * The screen's content view. With null the screen attaches without content.
     */
    public View onCreateView(LayoutInflater inflater) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        // Registers before the flag is set, so runnables drained by setResumed already run with
        // the screen subscribed.
        registerEventBus();
        setResumed(true);
    }

    public void onPause() {
        // After this, the screen's bus handlers get no events until the next onResume.
        unregisterEventBus();
        setResumed(false);
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Loads the screen's data again.
     */
    public void refresh() {
        loadData();
    }

    public void loadData() {
    }

    /**
     * Turns off the tab's progress indicator.
     */
    public void hideProgress() {
        TabNavigator.stopLoading();
    }

    public void showError(PlugError error) {
        hideProgress();
        // Without a message, only the progress indicator stops and nothing is shown to the user.
        if (error.hasErrorMessage()) {
            Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideKeyboard() {
        hideKeyboard(this);
    }

    public void hideKeyboard(View view) {
        KeyboardUtil.hideSoftInput(getContext(), view);
    }

    public void onTabShown() {
    }

    public void onTabHidden() {
    }

    public void registerEventBus() {
        EventBus.register(this);
    }

    public void unregisterEventBus() {
        EventBus.unregister(this);
    }

    public void postEvent(Object event) {
        EventBus.post(event);
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    private boolean resumed;
    /**
     * Runnables waiting for the next onResume, run oldest first.
     */
    private final List<Runnable> whenResumed = new ArrayList<>();

    /**
     * Between onResume and onPause.
     */
    public boolean isResumed() {
        return resumed;
    }

    /**
     * Runs now if resumed, otherwise at the next onResume.
     */
    public void runWhenResumed(Runnable runnable) {
        // A runnable queued while paused runs once, at the next resume; onPause never clears the
        // queue, so work waits across any number of pauses.
        if (resumed) {
            runnable.run();
        } else {
            whenResumed.add(runnable);
        }
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
        // Drains only when resuming. Each runnable is removed before it runs, so one that calls
        // runWhenResumed is run at once by the branch above rather than queued again.
        while (resumed && !whenResumed.isEmpty()) {
            whenResumed.remove(0).run();
        }
    }

    public String formatString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    /**
     * The screen's content is ready: turns off the progress indicator.
     */
    public void showContent() {
        hideProgress();
    }

    /**
     * An alert with a single OK button.
     */
    public void showAlert(String message) {
        AlertDialogFragmentView.createConfirmDialog(getContext(), message).show();
    }

    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes (detaches) this screen.
     */
    public void close() {
        // Goes through the manager, so onPause, onStop and onDestroy run and the screen leaves its
        // container or dialog; a screen that is not attached is left as is.
        DialogFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }
}
