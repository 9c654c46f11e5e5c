/*
 * Checks the SDK's two alert dialog kinds through the Dialog they show. A message dialog reports
 * confirm as positive and cancel as negative, a confirm dialog hides cancel, and every press
 * closes the dialog. The listener records each callback in calls, so the order of the presses is
 * checked as a single list.
 */
package com.naver.glink.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentViewTest {

    /**
     * Field initializers run for each test instance, so every test gets a freshly configured SDK
     * and Activity.
     */
    private final Activity activity = TestHost.configure(false);
    private final List<String> calls = new ArrayList<>();
    private final AlertDialogFragmentView.ButtonClickListener listener = new AlertDialogFragmentView.ButtonClickListener() {
        @Override
        public void notifyPositive(DialogInterface dialog, int which) {
            calls.add("positive");
        }

        @Override
        public void notifyNegative(DialogInterface dialog, int which) {
            calls.add("negative");
        }
    };

    /** 떠 있는 대화창의 버튼을 누르고, 그 창을 돌려준다. */
    private static Dialog press(int buttonId) {
        // Only the most recently shown dialog is pressed, so each test shows a single dialog
        // before every press.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void messageDialogCallsBackTheButtonPressedAndCloses() {
        AlertDialogFragmentView.createMessageDialog(activity, "삭제할까요?").setListener(listener).show();
        assertFalse(press(R.id.dialog_confirm).isShowing());
        // A second dialog is needed because the first one closed on confirm.
        AlertDialogFragmentView.createMessageDialog(activity, "삭제할까요?").setListener(listener).show();
        assertFalse(press(R.id.dialog_cancel).isShowing());
        assertEquals(Arrays.asList("positive", "negative"), calls);
    }

    @Test
    public void confirmDialogHasOnlyTheConfirmButton() {
        AlertDialogFragmentView.createConfirmDialog(activity, "저장했습니다.").setListener(listener).show();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).getVisibility());
        assertFalse(press(R.id.dialog_confirm).isShowing());
        assertEquals(Arrays.asList("positive"), calls);
    }
}
