/*
 * A screen the manager shows in its own dialog. Closing by cancel, dismiss, the back key or a tap
 * outside all goes through a manager remove, which dismisses the dialog, clears the dialog field
 * and then calls onDismiss. Subclasses shape the dialog through setupBackground and
 * configureWindow, which the manager calls once while building it.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;
import com.naver.glink.android.sdk.util.KeyboardUtil;

/**
 * A screen shown in its own dialog over the host Activity. Shown with {@link #show(String)}, closed by dismiss/cancel/the back key.
 * Gets {@link #onDismiss(DialogInterface)} when closed.
 */
public class DialogFragmentView extends PlugFragmentView implements DialogInterface {

    /**
     * The dialog showing this screen. Not null only while it is showing.
     */
    protected Dialog dialog;

    public DialogFragmentView(Context context) {
        super(context);
    }

    /**
     * The tag given when shown (the name DialogFragmentManager.findFragment looks for).
     */
    @Override
    public String getTag() {
        // The manager stores the tag as a String when attaching; null before the first attach.
        return (String) super.getTag();
    }

    /**
     * Changes the dialog's attributes before it is shown.
     */
    protected void configureWindow(WindowManager.LayoutParams params) {
    }

    /**
     * The dialog's attributes. Defaults without a dialog.
     */
    public WindowManager.LayoutParams getWindowParam() {
        // Without a dialog this is a fresh default object, so changes to it reach no window.
        return dialog == null ? new WindowManager.LayoutParams() : dialog.getWindow().getAttributes();
    }

    public void resizeWindow(int width, int height) {
        if (dialog != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Callers pass the folded state (or a picker being up).
     */
    public void setDialogHidden(boolean hidden) {
        if (dialog != null) {
            // INVISIBLE rather than GONE, so the decor view keeps its layout while nothing is
            // drawn.
            dialog.getWindow().getDecorView().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard before closing.
     */
    public void prepareClose() {
        KeyboardUtil.hideSoftInput(getContext(), this);
    }

    public void show(String tag) {
        // Needs the manager's activity to be set, because the dialog is built on it.
        DialogFragmentManager.getInstance().beginTransaction().add(this, tag).commit();
    }

    /**
     * When cancel is true, a tap outside content closes it. content becomes clickable so it takes touches on its own area.
     */
    public void setCanceledOnTouchOutside(boolean cancel, View content) {
        content.setClickable(true);
        // A tap on this frame that no clickable child takes reaches this listener; with cancel
        // false, the listener is cleared and the frame stops taking clicks.
        setOnClickListener(cancel ? v -> cancel() : null);
        setClickable(cancel);
    }

    /**
     * The back key closes this dialog (on release). Can be overridden to intercept it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Both the down and the up of back are consumed, and only the up cancels, so one press
        // closes the dialog once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            cancel();
        }
        return true;
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // A screen that is not attached is left as is, so further dismisses do nothing more.
        DialogFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }

    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Sets the screen's background just before it is shown in the dialog. No background by default.
     */
    public void setupBackground(Context context) {
    }
}
