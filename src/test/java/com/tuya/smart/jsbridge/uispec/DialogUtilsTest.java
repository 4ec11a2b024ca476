/*
 * Builds the confirm-and-cancel dialog inside a Robolectric activity and checks three things. Its
 * title section comes before the button footer in their shared parent, and each button shows its
 * label. A tap on either button closes that dialog and calls only the matching listener method.
 */
package com.tuya.smart.jsbridge.uispec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tuya.smart.jsbridge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void theConfirmAndCancelDialogsButtonsReportToTheListenerAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each listener method appends its own name here, so the final list shows both which
        // methods ran and in what order.
        final List<String> clicks = new ArrayList<>();
        DialogUtils.ConfirmAndCancelListener listener = new DialogUtils.ConfirmAndCancelListener() {
            @Override
            public void onConfirmClick() {
                clicks.add("confirm");
            }

            @Override
            public void onCancelClick() {
                clicks.add("cancel");
            }
        };

        Dialog first = DialogUtils.showConfirmAndCancelDialog(activity, "It cannot be undone.", "Delete?", listener);
        View title = first.findViewById(R.id.ll_title);
        ViewGroup sections = (ViewGroup) title.getParent();
        assertTrue("the title stands above the buttons",
                sections.indexOfChild(title) < sections.indexOfChild(first.findViewById(R.id.ll_footer)));
        TextView cancel = (TextView) first.findViewById(R.id.tv_cancel);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertFalse(first.isShowing());
        // A second dialog is needed because the cancel tap has already closed the first; both
        // dialogs share the one listener.
        Dialog second = DialogUtils.showConfirmAndCancelDialog(activity, "It cannot be undone.", "Delete?", listener);
        TextView confirm = (TextView) second.findViewById(R.id.tv_confirm);
        assertEquals("Confirm", confirm.getText().toString());
        confirm.performClick();

        assertFalse(second.isShowing());
        // Exactly cancel then confirm: a button that called both methods, or neither, would change
        // this list.
        assertEquals(Arrays.asList("cancel", "confirm"), clicks);
    }
}
