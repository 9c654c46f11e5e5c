/*
 * Keeps at most one IndicatorView in a static field. show() dismisses the current one before
 * creating and showing a new one, and addProgress() forwards to its bar. The field is cleared only
 * when the dialog's onDismiss runs, so isShowing() can stay true until then.
 */
package com.naver.glink.android.sdk.ui.widget.progress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.parent.plugfragment.DialogFragmentView;

/**
 * A progress indicator in its own window during long work. Only one shows at a time.
 * When determinate, a 0 to 100 progress bar is filled with {@link #addProgress(int)}.
 */
public class ProgressIndicator {
	private static final String TAG = "com.naver.glink.PROGRESS";
	private static IndicatorView showing;

	public static boolean isShowing() {
		return showing != null;
	}

	public static void show(Context context, String message, boolean determinate) {
		// Dismissing first keeps a second show() from leaving the earlier window open.
		dismiss();
		showing = new IndicatorView(context, message, determinate);
		showing.show(TAG);
	}

	public static void dismiss() {
		if (showing != null) {
			showing.dismiss();
		}
	}

	public static void addProgress(int amount) {
		if (showing != null) {
			// ProgressBar clamps to its maximum of 100, so adding 30 four times stops at 100.
			showing.progressBar.incrementProgressBy(amount);
		}
	}

	private static class IndicatorView extends DialogFragmentView {
		private final String message;
		private final boolean determinate;
		private ProgressBar progressBar;

		IndicatorView(Context context, String message, boolean determinate) {
			super(context);
			this.message = message;
			this.determinate = determinate;
		}

		@Override
		public View onCreateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.progress_indicator, null, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			((TextView) view.findViewById(R.id.progress_message)).setText(message);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			progressBar.setIndeterminate(!determinate);
			progressBar.setMax(100);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// If an older indicator's dismissal arrives after show() has replaced it, this check
			// keeps the newer one referenced.
			if (showing == this) {
				showing = null;
			}
		}
	}
}
