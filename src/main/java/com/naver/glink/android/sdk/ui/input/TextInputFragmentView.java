/*
 * Dialog window with an edit text and a save button, driven by an InputContract.InputPresenter.
 * The presenter must be set before the window is configured or the view is built, because
 * configureWindow(), onCreateView() and onViewCreated() all ask it for the mode or the filters.
 * show() adds the view to the DialogFragmentManager. onResume() loads the presenter's content and
 * raises the keyboard, and saving dismisses the window before handing the text to
 * presenter.submit(). dismiss() and focusAndShowKeyboard() keep MainBarVisibility's input-showing
 * flag in step with the window.
 */
package com.naver.glink.android.sdk.ui.input;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.BackKeyChecker;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.util.KeyboardUtil;
import com.naver.glink.android.sdk.util.SimpleTextWatcher;
import com.naver.glink.android.sdk.util.StringUtils;
import com.naver.glink.android.sdk.ui.main.MainBarVisibility;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentManager;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;
import com.naver.glink.android.sdk.ui.widget.PreImeKeyListeningEditText;

public class TextInputFragmentView extends DialogFragmentView implements InputContract.InputView {

    /**
     * Back stack name used for every input window, separate from the fragment tag used in show()
     * and isShowing().
     */
    private static final String backStackTag = "com.naver.glink.TEXT_INPUT_BACK_STACK";

    private PreImeKeyListeningEditText editText;
    private Button saveButton;
    private InputContract.InputPresenter presenter;

    public static TextInputFragmentView newInstance(Context context) {
        return new TextInputFragmentView(context);
    }

    public TextInputFragmentView(Context context) {
        super(context);
    }

    @Override
    protected void configureWindow(WindowManager.LayoutParams params) {
        if (params == null) return;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Fullscreen mode covers the whole screen; otherwise the window only wraps its content and
        // sits at the bottom left.
        if (presenter.isFullscreen()) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        }

        params.dimAmount = 0;
        params.format = PixelFormat.TRANSPARENT;
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        params.horizontalMargin = 0;
        params.dimAmount = 0;
        // Lets touches outside this window's bounds pass through to windows behind it instead of
        // being captured here.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // ADJUST_RESIZE shrinks the window to fit above the soft keyboard; STATE_HIDDEN keeps the
        // keyboard down when the window first opens, leaving focusAndShowKeyboard() to raise it.
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        if (presenter.isFullscreen()) {
            return inflater.inflate(R.layout.fragment_input_for_canceled_on_touch_outside, null, false);
        } else {
            return inflater.inflate(R.layout.fragment_input, null, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In fullscreen mode the root view fills the screen, so a click on it outside the input
        // closes the window.
        if (presenter.isFullscreen()) {
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    dismiss();
                }
            });
        }

        editText = (PreImeKeyListeningEditText) view.findViewById(R.id.comment_edit);
        editText.setFilters(presenter.getInputFilters());
        // saveButton is assigned further down; the watcher only reads it when the text changes,
        // which happens after this method has returned. Whitespace-only text keeps the button
        // disabled.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setEnabled(!StringUtils.isBlank(s.toString()));
            }
        });
        // Pre-IME handling sees the back key before the keyboard consumes it, so a single press
        // closes the whole input rather than only the keyboard.
        editText.setOnKeyPreImeListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (BackKeyChecker.isBackKey(event)) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also hides the keyboard, so it does not stay open over other
                // windows.
                if (!hasFocus) {
                    hideKeyboard(editText);
                }
            }
        });

        saveButton = (Button) view.findViewById(R.id.comment_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveComment();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so non-null presenter content replaces whatever text is in the
        // field at that moment.
        presenter.loadContent();
        focusAndShowKeyboard(editText);
    }

    @Override
    public void setPresenter(InputContract.InputPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void show() {
        DialogFragmentManager manager = DialogFragmentManager.getInstance();
        String tag = getClass().getName();
        // isShowing() finds this entry by this tag.
        manager.beginTransaction().add(this, tag).addToBackStack(backStackTag).commit();
    }

    @Override
    public void setInputText(String content) {
        // Null content leaves the field's current text untouched.
        if (content == null) {
            return;
        }
        editText.setText(content);
        // Puts the cursor after the loaded text, which the input filters may have shortened.
        editText.setSelection(editText.length());
    }

    public void dismiss() {
        DialogFragmentManager.getInstance().remove(this);
        MainBarVisibility.setInputShowing(false);
    }

    private void saveComment() {
        String text = editText.getText().toString();
        // Only an empty string stops here; the disabled button already blocks whitespace-only
        // text.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The window closes before the request starts, so the request's own progress display and
        // any error dialog appear without the input on top.
        dismiss();

        presenter.submit(getContext(), text);
    }

    private void focusAndShowKeyboard(final View view) {
        view.requestFocus();
        // Focus is requested at once, but the keyboard toggle runs 300 ms later on the view's
        // handler.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.toggleSoftInput(getContext(), view);
            }
        }, 300L);

        MainBarVisibility.setInputShowing(true);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }


    /**
     * Matches the tag show() uses, so this is true whenever an input window is in the manager.
     */
    public static boolean isShowing(DialogFragmentManager manager) {
        return manager.findFragment(TextInputFragmentView.class.getName()) != null;
    }
}
