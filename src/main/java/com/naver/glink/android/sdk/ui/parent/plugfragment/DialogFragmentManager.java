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
 * 화면들을 붙이고 떼며 생명주기를 부른다. 부모와 컨테이너 id 를 주고 붙인 화면은 그 컨테이너에,
 * 아니면 호스트 Activity 위의 자기 대화창에 뜬다. 트랜잭션은 commit 때 차례대로 바로 실행된다.
 */
public class DialogFragmentManager {

    private static final DialogFragmentManager instance = new DialogFragmentManager();

    private final List<PlugFragmentView> views = new ArrayList<>();
    /**
     * addToBackStack 한 트랜잭션마다 그때 붙인 화면들. 화면이 떼어지면 여기서도 빠진다.
     */
    private final List<List<PlugFragmentView>> backStack = new ArrayList<>();
    private Activity activity;
    private final List<VisibilityListener> visibilityListeners = new ArrayList<>();

    /**
     * 화면이 붙거나 떼어지거나, 보이거나 감춰질 때 불린다.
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
        for (VisibilityListener listener : new ArrayList<>(visibilityListeners)) {
            listener.onVisibilityChanged();
        }
    }

    public static DialogFragmentManager getInstance() {
        return instance;
    }

    /**
     * 대화창을 띄울 호스트 Activity.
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
     * 붙어 있는 화면 가운데 tag 로 붙인 것, 없으면 null.
     */
    @SuppressWarnings("unchecked")
    public <T extends PlugFragmentView> T findFragment(String tag) {
        for (PlugFragmentView view : views) {
            if (tag.equals(view.getTag())) {
                return (T) view;
            }
        }
        return null;
    }

    /**
     * 붙어 있는 화면을 모두 뗀다. SDK 를 닫을 때 쓴다.
     */
    public void removeAll() {
        for (int i = views.size() - 1; i >= 0; i--) {
            remove(views.get(i));
        }
    }

    public int getBackStackCount() {
        return backStack.size();
    }

    /**
     * 마지막으로 스택에 넣은 트랜잭션이 붙인 화면들을 뗀다.
     */
    public void popBackStack() {
        if (!backStack.isEmpty()) {
            for (PlugFragmentView view : new ArrayList<>(backStack.get(backStack.size() - 1))) {
                remove(view);
            }
        }
    }

    private void add(PlugFragmentView view, String tag, PlugFragmentView parent, int containerViewId) {
        if (views.contains(view)) {
            return;
        }
        views.add(view);
        view.setTag(tag);
        view.onAttach(activity);
        view.onCreate(null);
        View content = view.onCreateView(LayoutInflater.from(view.getContext()));
        if (content != null) {
            // 다시 붙이는 화면이면 전에 만든 내용을 버린다.
            view.removeAllViews();
            view.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            view.onViewCreated(content, null);
        }
        if (parent != null) {
            ((ViewGroup) parent.findViewById(containerViewId)).addView(view);
        } else {
            showWindow((DialogFragmentView) view);
        }
        start(view);
        notifyVisibilityChanged();
    }

    /**
     * 화면은 창에 붙은 뒤에 onStart, onResume 을 받는다. 창이 아직 그려지기 전이면 붙을 때까지 기다린다.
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
                // 뒤로 키는 포커스가 어디 있든 화면이 받는다.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        ? view.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
            }
        };
        view.setupBackground(activity);
        view.dialog.setContentView(view);
        WindowManager.LayoutParams params = view.dialog.getWindow().getAttributes();
        view.configureWindow(params);
        view.dialog.getWindow().setAttributes(params);
        view.dialog.show();
    }

    public void remove(PlugFragmentView view) {
        if (!views.remove(view)) {
            return;
        }
        // 스택 항목에서 빼고, 비게 된 항목은 버린다.
        backStack.removeIf(entry -> entry.remove(view) && entry.isEmpty());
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
                dialogView.dialog = null;
            }
            dialogView.onDismiss(dialogView);
        }
        notifyVisibilityChanged();
    }

    public class Transaction {

        private final List<Runnable> operations = new ArrayList<>();
        private final List<PlugFragmentView> added = new ArrayList<>();
        private boolean addToBackStack;

        /**
         * 자기 대화창에 띄운다.
         */
        public Transaction add(DialogFragmentView view, String tag) {
            return add(view, tag, null, 0);
        }

        /**
         * parent 안의 containerViewId 컨테이너에 붙인다.
         */
        public Transaction add(PlugFragmentView view, String tag, PlugFragmentView parent, int containerViewId) {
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
         * 붙어 있지 않은 화면이면 아무것도 하지 않는다.
         */
        public Transaction remove(PlugFragmentView view) {
            operations.add(() -> DialogFragmentManager.this.remove(view));
            return this;
        }

        /**
         * 이 트랜잭션이 붙이는 화면들을 뒤로 가기 스택에 한 항목으로 넣는다. 이름은 쓰이지 않는다.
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
                backStack.add(added);
            }
        }
    }
}
