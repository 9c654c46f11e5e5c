/*
 * Keeps the single list of attached screens and runs their lifecycle. add calls onAttach, onCreate
 * and onCreateView, places the view in a parent's container or in a new dialog, then starts it
 * once it is on a window. remove runs pause, stop and destroy and takes the view off screen.
 * Changes queue on a Transaction and run in call order on commit; a back-stack transaction records
 * the screens it attached as one entry, which popBackStack detaches together. Every attach,
 * detach, show or hide is reported to the visibility listeners.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.ui.parent.PlugFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Attaches and detaches screens and calls their lifecycle. A screen attached with a parent and container id goes in that
 * container, otherwise in its own dialog over the host Activity. Transactions run at once, in order, on commit.
 */
public class DialogFragmentManager {

    private static final DialogFragmentManager instance = new DialogFragmentManager();

    /**
     * Attached screens in attach order; membership here makes add and remove each run only once
     * per attach.
     */
    private final List<PlugFragmentView> views = new ArrayList<>();
    /**
     * The screens each addToBackStack transaction attached. A screen that is detached is removed here too.
     */
    private final List<List<PlugFragmentView>> backStack = new ArrayList<>();
    /**
     * Must be set before any dialog screen is attached, because each dialog is built on it.
     */
    private Activity activity;
    private final List<VisibilityListener> visibilityListeners = new ArrayList<>();

    /**
     * Called when a screen is attached or detached, shown or hidden.
     */
    public interface VisibilityListener {
        void onVisibilityChanged();
    }

    public void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    private void notifyVisibilityChanged() {
        // Iterates a copy, so a listener may add or remove listeners from inside its callback.
        for (VisibilityListener listener : new ArrayList<>(visibilityListeners)) {
            listener.onVisibilityChanged();
        }
    }

    public static DialogFragmentManager getInstance() {
        return instance;
    }

    /**
     * The host Activity that dialogs are shown on.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    /**
     * The attached screen added with tag, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends PlugFragmentView> T findFragment(String tag) {
        for (PlugFragmentView view : views) {
            // tag must not be null; the first attached screen with an equal tag is returned.
            if (tag.equals(view.getTag())) {
                return (T) view;
            }
        }
        return null;
    }

    /**
     * Detaches every attached screen. Used when the SDK closes.
     */
    public void removeAll() {
        // Walks from the end because each remove shrinks views; the newest screen is detached
        // first.
        for (int i = views.size() - 1; i >= 0; i--) {
            remove(views.get(i));
        }
    }

    public int getBackStackCount() {
        return backStack.size();
    }

    /**
     * Detaches the screens attached by the last transaction put on the stack.
     */
    public void popBackStack() {
        if (!backStack.isEmpty()) {
            // Copies the entry because each remove deletes the screen from that same list; once
            // its last screen goes, the entry is dropped and the count falls by one. For example,
            // A and B added in one back-stack transaction make one entry; removing A alone leaves
            // [B], and a pop then removes B and the entry.
            for (PlugFragmentView view : new ArrayList<>(backStack.get(backStack.size() - 1))) {
                remove(view);
            }
        }
    }

    private void add(PlugFragmentView view, String tag, PlugFragmentView parent, int containerViewId) {
        // A screen that is already attached is ignored, so a repeated add does not rerun its
        // lifecycle.
        if (views.contains(view)) {
            return;
        }
        views.add(view);
        view.setTag(tag);
        view.onAttach(activity);
        view.onCreate(null);
        View content = view.onCreateView(LayoutInflater.from(view.getContext()));
        if (content != null) {
            // A screen attached again drops the content it made before.
            view.removeAllViews();
            view.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            view.onViewCreated(content, null);
        }
        if (parent != null) {
            ((ViewGroup) parent.findViewById(containerViewId)).addView(view);
        } else {
            // Without a parent, the screen must be a DialogFragmentView or the cast fails.
            showWindow((DialogFragmentView) view);
        }
        // Runs after the view is placed, because start depends on whether it is already on a
        // window.
        start(view);
        notifyVisibilityChanged();
    }

    /**
     * A screen gets onStart and onResume after it is attached to the window. If the window is not drawn yet, waits until it is attached.
     */
    private void start(final PlugFragmentView view) {
        if (view.isAttachedToWindow()) {
            view.onStart();
            view.onResume();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // One-shot: removed on the first attach. The views check skips start for a screen
                // detached before its window came up.
                view.removeOnAttachStateChangeListener(this);
                if (views.contains(view)) {
                    view.onStart();
                    view.onResume();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void showWindow(final DialogFragmentView view) {
        view.dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The screen gets the back key wherever the focus is.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        ? view.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
            }
        };
        // The background is set before the screen becomes the dialog's content, and
        // configureWindow edits the window attributes that are written back before show.
        view.setupBackground(activity);
        view.dialog.setContentView(view);
        WindowManager.LayoutParams params = view.dialog.getWindow().getAttributes();
        view.configureWindow(params);
        view.dialog.getWindow().setAttributes(params);
        view.dialog.show();
    }

    public void remove(PlugFragmentView view) {
        // Taking the screen out of views first makes any repeated remove of it return at once.
        if (!views.remove(view)) {
            return;
        }
        // Removes it from the stack entries and drops entries that become empty.
        backStack.removeIf(entry -> entry.remove(view) && entry.isEmpty());
        // The lifecycle ends before the view leaves its container.
        view.onPause();
        view.onStop();
        view.onDestroy();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof DialogFragmentView) {
            DialogFragmentView dialogView = (DialogFragmentView) view;
            if (dialogView.dialog != null) {
                dialogView.dialog.dismiss();
                // Cleared so that dialog is non-null only while showing.
                dialogView.dialog = null;
            }
            // Runs for every DialogFragmentView, including one placed in a container without a
            // dialog.
            dialogView.onDismiss(dialogView);
        }
        notifyVisibilityChanged();
    }

    public class Transaction {

        private final List<Runnable> operations = new ArrayList<>();
        private final List<PlugFragmentView> added = new ArrayList<>();
        private boolean addToBackStack;

        /**
         * Shows it in its own dialog.
         */
        public Transaction add(DialogFragmentView view, String tag) {
            return add(view, tag, null, 0);
        }

        /**
         * Attaches it to the containerViewId container inside parent.
         */
        public Transaction add(PlugFragmentView view, String tag, PlugFragmentView parent, int containerViewId) {
            // Recorded when called, though the attach runs only at commit; this list becomes the
            // back-stack entry.
            added.add(view);
            operations.add(() -> DialogFragmentManager.this.add(view, tag, parent, containerViewId));
            return this;
        }

        public Transaction show(PlugFragmentView view) {
            operations.add(() -> {
                view.setVisibility(View.VISIBLE);
                notifyVisibilityChanged();
            });
            return this;
        }

        public Transaction hide(PlugFragmentView view) {
            operations.add(() -> {
                view.setVisibility(View.GONE);
                notifyVisibilityChanged();
            });
            return this;
        }

        /**
         * Does nothing for a screen that is not attached.
         */
        public Transaction remove(PlugFragmentView view) {
            operations.add(() -> DialogFragmentManager.this.remove(view));
            return this;
        }

        /**
         * Puts the screens this transaction attaches on the back stack as one entry. The name is not used.
         */
        public Transaction addToBackStack(String name) {
            addToBackStack = true;
            return this;
        }

        public void commit() {
            for (Runnable operation : operations) {
                operation.run();
            }
            if (addToBackStack && !added.isEmpty()) {
                // The entry is this transaction's own list, so later removes edit it in place; a
                // transaction that attached nothing adds no entry.
                backStack.add(added);
            }
        }
    }
}
