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
 * SDK 화면의 기반. android Fragment 가 아니라 View 이고, {@code DialogFragmentManager} 가 붙이고 떼며
 * 아래 생명주기를 부른다: onAttach, onCreate, onCreateView (그 뷰는 이 FrameLayout 안에 들어간다),
 * onViewCreated, onStart, onResume, 떼어질 때 onPause, onStop, onDestroy. 탭에 든 화면은 탭이 바뀔 때 onTabShown/onTabHidden 을 받는다.
 * 보이는 동안(onResume~onPause) 이벤트 버스에 등록되어 있다.
 */
public class PlugFragmentView extends FrameLayout {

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
     * 화면의 내용 뷰. null 이면 내용 없이 붙는다.
     */
    public View onCreateView(LayoutInflater inflater) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        registerEventBus();
        setResumed(true);
    }

    public void onPause() {
        unregisterEventBus();
        setResumed(false);
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * 화면의 데이터를 다시 받는다.
     */
    public void refresh() {
        loadData();
    }

    public void loadData() {
    }

    /**
     * 탭의 진행 표시를 끈다.
     */
    public void hideProgress() {
        TabNavigator.stopLoading();
    }

    public void showError(PlugError error) {
        hideProgress();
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
    private final List<Runnable> whenResumed = new ArrayList<>();

    /**
     * onResume 과 onPause 사이.
     */
    public boolean isResumed() {
        return resumed;
    }

    /**
     * 지금 resumed 이면 바로, 아니면 다음 onResume 때 실행한다.
     */
    public void runWhenResumed(Runnable runnable) {
        if (resumed) {
            runnable.run();
        } else {
            whenResumed.add(runnable);
        }
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
        while (resumed && !whenResumed.isEmpty()) {
            whenResumed.remove(0).run();
        }
    }

    public String formatString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    /**
     * 화면의 내용이 준비되었다: 진행 표시를 끈다.
     */
    public void showContent() {
        hideProgress();
    }

    /**
     * 확인 버튼 하나짜리 알림창.
     */
    public void showAlert(String message) {
        AlertDialogFragmentView.createConfirmDialog(getContext(), message).show();
    }

    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 이 화면을 닫는다 (떼어 낸다).
     */
    public void close() {
        DialogFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }
}
