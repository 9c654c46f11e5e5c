/*
 * Shows a modal message with up to two buttons, whose texts travel in the arguments Bundle. The
 * builders at the bottom fill in defaults and call the private constructor; onViewCreated sizes
 * the dialog to the screen, and bindViews reads the Bundle and hides any empty part. A button
 * press first calls the ButtonClickListener and then dismisses, which leads to onDismiss and the
 * listener's notifyDismiss, so a listener sees the click before the dismiss. Listeners can be
 * chained, each forwarding to the next before acting itself.
 */
package com.naver.glink.android.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.ClickListener;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;

public class AlertDialogFragmentView extends DialogFragmentView {

    // 메시지 문구
    public static final String ARG_MESSAGE_KEY = "com.naver.glink.ARG_MESSAGE";
    // 확인 버튼 문구
    public static final String ARG_POSITIVE_NAME_KEY = "com.naver.glink.ARG_POSITIVE_NAME";
    // 취소 버튼 문구
    public static final String ARG_NEGATIVE_NAME_KEY = "com.naver.glink.ARG_NEGATIVE_NAME";

    protected static String getDefaultPositiveName() {
        return SdkConfig.getString(R.string.confirm);
    }

    private static String getDefaultNegativeName() {
        return SdkConfig.getString(R.string.cancel);
    }

    /**
     * A null or empty array gives "", a single element is returned as is, and several are
     * concatenated with no separator, so {"Hi", " there"} becomes "Hi there".
     */
    protected static String joinMessages(String[] messages) {
        String msg = "";
        if (messages == null) {
            msg = "";
        } else if (messages.length == 1) {
            msg = messages[0];
        } else {
            StringBuilder builder = new StringBuilder();
            for (String message : messages) {
                builder.append(message);
            }
            msg = builder.toString();
        }

        return msg;
    }

    /**
     * May stay null, and every use below checks for it; it is set by the builder's constructor
     * call or by setAlertDialogListener.
     */
    protected ButtonClickListener dialogListener;

    public AlertDialogFragmentView(Context context) {
        super(context);
    }

    private AlertDialogFragmentView(Context context, String message, String positiveName, String negativeName, ButtonClickListener dialogListener) {
        super(context);
        // The strings go into the arguments, not fields, and bindViews reads them back from
        // getArguments(); a null name there hides its button.
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE_KEY, message);
        bundle.putString(ARG_POSITIVE_NAME_KEY, positiveName);
        bundle.putString(ARG_NEGATIVE_NAME_KEY, negativeName);
        setArguments(bundle);
        setAlertDialogListener(dialogListener);
    }

    public void setAlertDialogListener(ButtonClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }

        // Width is half the screen width in landscape and 80% in portrait, e.g. a 1080px-wide
        // portrait screen gives 864px.
        int dialogWidth = (int) (SdkConfig.isLandscape() ? size.x * 0.5 : size.x * 0.8);

        View layout = view.findViewById(R.id.dialog_layout);
        layout.getLayoutParams().width = dialogWidth;

        setCanceledOnTouchOutside(true, layout);
        bindViews(view);
    }

    protected void bindViews(View view) {

        String message = getArguments().getString(ARG_MESSAGE_KEY);
        String positiveName = getArguments().getString(ARG_POSITIVE_NAME_KEY);
        String negativeName = getArguments().getString(ARG_NEGATIVE_NAME_KEY);

        TextView messageTv = (TextView) view.findViewById(R.id.dialog_message);
        TextView confirmTv = (TextView) view.findViewById(R.id.dialog_confirm);
        TextView cancelTv = (TextView) view.findViewById(R.id.dialog_cancel);

        // Each of the three parts is hidden when its text is null or empty, so a dialog from
        // ConfirmDialogBuilder, which passes no negative name, shows only the confirm button.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
            messageTv.setVisibility(View.VISIBLE);
        } else {
            messageTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positiveName)) {
            confirmTv.setText(positiveName);
            confirmTv.setVisibility(View.VISIBLE);
            confirmTv.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The listener runs before dismiss(), so its onClick has already marked the
                    // press handled when notifyDismiss follows from onDismiss.
                    if (dialogListener != null) {
                        dialogListener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
        } else {
            confirmTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTv.setText(negativeName);
            cancelTv.setVisibility(View.VISIBLE);
            cancelTv.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (dialogListener != null) {
                        dialogListener.onClick(AlertDialogFragmentView.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                }
            });
        } else {
            cancelTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires for every dismissal, button presses included; the listener's handled flag keeps
        // notifyCancel from being reached twice.
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.notifyDismiss(dialog);
        }

    }

    /**
     * Base listener that splits a raw dialog click into notifyPositive, notifyNegative,
     * notifyDismiss and notifyCancel callbacks for subclasses to override. An optional next
     * listener turns instances into a chain, and each method forwards to it first.
     */
    public static abstract class ButtonClickListener implements DialogInterface.OnClickListener {

        private ButtonClickListener nextListener;
        /**
         * Never reset: whichever of onClick or notifyDismiss runs first sets it and calls
         * notifyCancel, and the other one then skips that call.
         */
        private boolean handled = false;

        public ButtonClickListener() {}

        public ButtonClickListener(ButtonClickListener nextListener) {
            this.nextListener = nextListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The next listener in the chain gets the raw click before this one dispatches it.
            if (nextListener != null) {
                nextListener.onClick(dialog, which);
            }

            // which is compared with the platform constants BUTTON_POSITIVE and BUTTON_NEGATIVE;
            // any other value reaches neither notify method.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                notifyPositive(dialog, which);
            }

            if (which == DialogInterface.BUTTON_NEGATIVE) {
                notifyNegative(dialog, which);
            }

            if (!handled) {
                handled = true;
                notifyCancel(dialog);
            }
        }

        public void notifyPositive(DialogInterface dialog, int which) {
            if (nextListener != null) {
                nextListener.notifyPositive(dialog, which);
            }
        }

        public void notifyNegative(DialogInterface dialog, int which) {
            if (nextListener != null) {
                nextListener.notifyNegative(dialog, which);
            }
        }

        public void notifyDismiss(DialogInterface dialog) {
            if (nextListener != null) {
                nextListener.notifyDismiss(dialog);
            }

            if (!handled) {
                handled = true;
                notifyCancel(dialog);
            }
        }

        public void notifyCancel(DialogInterface dialog) {
            // Returns at once when handled is already set; otherwise it forwards to the next
            // listener and then marks this one handled.
            if (handled) return;

            if (nextListener != null) {
                nextListener.notifyCancel(dialog);
            }

            handled = true;
        }

    }

    /**
     * Self-typed so that setListener can return the concrete builder type B for chaining;
     * subclasses supply create() and setMessage.
     */
    public abstract static class AlertDialogBuilder<B extends AlertDialogBuilder<B, T>, T extends DialogFragmentView> {

        protected Context context;
        protected ButtonClickListener listener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public final void show() {
            // Each call builds a fresh dialog through create(), so one builder can show more than
            // one dialog.
            create().show(null);
        }

        public final B setListener(ButtonClickListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public abstract T create();

        public abstract B setMessage(String... message);

    }

    /**
     * These factories are the public way to get a builder, since the constructors of both builders
     * are private.
     */
    public static MessageDialogBuilder createMessageDialog(Context context, String message) {
        return new MessageDialogBuilder(context, message);
    }

    public static ConfirmDialogBuilder createConfirmDialog(Context context, String message) {
        return new ConfirmDialogBuilder(context, message);
    }

    /**
     * Two-button variant: in build(), a null positive or negative name falls back to the localized
     * confirm or cancel string.
     */
    public static class MessageDialogBuilder extends AlertDialogBuilder {

        protected String message;
        protected String positiveName;
        protected String negativeName;

        private MessageDialogBuilder(Context context) {
            super(context);
        }

        private MessageDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        @Override
        public MessageDialogBuilder setMessage(String... message) {
            this.message = AlertDialogFragmentView.joinMessages(message);
            return this;
        }

        public MessageDialogBuilder setPositiveName(String positiveName) {
            this.positiveName = positiveName;
            return this;
        }

        public MessageDialogBuilder setNegativeName(String negativeName) {
            this.negativeName = negativeName;
            return this;
        }

        /**
         * Only null triggers a default; an explicitly set empty name reaches bindViews unchanged,
         * and that button is hidden.
         */
        public AlertDialogFragmentView build() {
            return new AlertDialogFragmentView(context, message,
                    positiveName == null ? getDefaultPositiveName() : positiveName,
                    negativeName == null ? getDefaultNegativeName() : negativeName,
                    listener);
        }

        @Override
        public DialogFragmentView create() {
            return build();
        }

    }

    /**
     * One-button variant: the positive name is always the default confirm string and the negative
     * name is null, so the cancel button is hidden.
     */
    public static class ConfirmDialogBuilder extends AlertDialogBuilder {

        protected String message;

        private ConfirmDialogBuilder(Context context) {
            super(context);
        }

        private ConfirmDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        @Override
        public ConfirmDialogBuilder setMessage(String... message) {
            this.message = AlertDialogFragmentView.joinMessages(message);
            return this;
        }

        public AlertDialogFragmentView build() {
            return new AlertDialogFragmentView(context, message, getDefaultPositiveName(), null, listener);
        }

        @Override
        public DialogFragmentView create() {
            return build();
        }

    }

}
