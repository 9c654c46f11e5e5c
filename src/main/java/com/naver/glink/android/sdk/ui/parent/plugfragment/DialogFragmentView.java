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
 * 호스트 Activity 위의 자기 대화창에 뜨는 화면. {@link #show(String)} 로 띄우고 dismiss/cancel/뒤로 키로 닫는다.
 * 닫히면 {@link #onDismiss(DialogInterface)} 를 받는다.
 */
public class DialogFragmentView extends PlugFragmentView implements DialogInterface {

    /**
     * 이 화면을 띄운 창. 떠 있는 동안만 null 이 아니다.
     */
    protected Dialog dialog;

    public DialogFragmentView(Context context) {
        super(context);
    }

    /**
     * 띄울 때 준 태그 (DialogFragmentManager.findFragment 로 찾는 이름).
     */
    @Override
    public String getTag() {
        return (String) super.getTag();
    }

    /**
     * 창을 띄우기 전에 그 속성을 고친다.
     */
    protected void configureWindow(WindowManager.LayoutParams params) {
    }

    /**
     * 창의 속성. 창이 없으면 기본값.
     */
    public WindowManager.LayoutParams getWindowParam() {
        return dialog == null ? new WindowManager.LayoutParams() : dialog.getWindow().getAttributes();
    }

    public void resizeWindow(int width, int height) {
        if (dialog != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * 부르는 쪽은 접힌 상태(또는 선택창이 떠 있는 상태)를 넘기므로, true 이면 창을 감춘다.
     */
    public void setDialogVisible(boolean hidden) {
        if (dialog != null) {
            dialog.getWindow().getDecorView().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 닫기 전에 키보드를 내린다.
     */
    public void prepareClose() {
        KeyboardUtil.hideSoftInput(getContext(), this);
    }

    public void show(String tag) {
        DialogFragmentManager.getInstance().beginTransaction().add(this, tag).commit();
    }

    /**
     * cancel 이 참이면 content 바깥을 누를 때 닫힌다. content 는 자기 영역의 터치를 받도록 clickable 이 된다.
     */
    public void setCanceledOnTouchOutside(boolean cancel, View content) {
        content.setClickable(true);
        setOnClickListener(cancel ? v -> cancel() : null);
        setClickable(cancel);
    }

    /**
     * 뒤로 키는 (떼는 순간에) 이 창을 닫는다. 재정의해 가로챌 수 있다.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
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
        DialogFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }

    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * 창에 띄우기 직전에 화면의 배경을 정한다. 기본은 배경 없음.
     */
    public void setupBackground(Context context) {
    }
}
