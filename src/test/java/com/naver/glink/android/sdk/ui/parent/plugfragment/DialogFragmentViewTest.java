/*
 * Checks that the items dialog posts a click event on the SDK bus and then closes itself. The test
 * instance registers with the bus, opens a two-row channel dialog, taps the second row and records
 * the event it receives. It then asserts the event's tag and position and that the dialog closed.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.TestHost;
import com.naver.glink.android.sdk.util.bus.EventBus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentViewTest {

    /**
     * Set up while the instance is built, so a fresh host activity exists for each test.
     */
    private final Activity activity = TestHost.configure(false);
    /**
     * Filled by the bus handler below; stays null if no click event reaches this instance.
     */
    private ItemsDialogFragmentView.ItemClickEvent clicked;

    /**
     * The bus delivers events to this method by its parameter type.
     */
    @Subscribe
    public void onItemClick(ItemsDialogFragmentView.ItemClickEvent event) {
        clicked = event;
    }

    @Test
    public void itemsDialogPostsTheTappedRowAndCloses() {
        // Registered before the dialog opens so the click event cannot be missed.
        EventBus.register(this);
        ItemsDialogFragmentView.showItems(activity, ItemsDialogFragmentView.CHANNELS_DIALOG_TAG, "채널", Arrays.asList("한국어", "English"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs queued main-thread work so the list has laid out its rows and child 1 exists.
        ShadowLooper.idleMainLooper();
        ListView list = dialog.findViewById(R.id.item_dialog_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Unregistered before the assertions, so the bus holds no reference to this instance after
        // the tap.
        EventBus.unregister(this);

        assertEquals(ItemsDialogFragmentView.CHANNELS_DIALOG_TAG, clicked.tag);
        // The position is the tapped row's index, the second label.
        assertEquals(1, clicked.position);
        assertFalse(dialog.isShowing());
    }
}
