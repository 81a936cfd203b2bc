/*
 * Checks AlertDialogUtil on a running MainGameAct. The confirm dialog posted to the UI thread
 * shows the given positive label and a Cancel neutral button, and each click calls the matching
 * listener. The message dialog shows its text at once. The looper is idled after the posting call
 * and after the clicks, because both are handled on the main thread.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.common.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogUtilTest {

    @Test
    public void confirmDialogShowsItsButtonsAndCallsBack() {
        Activity activity = Robolectric.buildActivity(MainGameAct.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add("yes");
            }
        };
        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add("no");
            }
        };

        // A confirm dialog with a title only: the positive button depends on its label.
        AlertDialogUtil.getInstance().showConfirmDialogOnUiThread(activity, "Quit?", "", "Yes", yes, no);
        // The dialog is shown from a posted task, so it exists only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative listener is wired to the neutral button, which carries the fixed label
        // Cancel.
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[yes, no]", clicks.toString());

        // Unlike the confirm dialog, this one is checked without idling, so it is shown during the
        // call itself.
        AlertDialogUtil.getInstance().showMessageDialog(activity, "Info", "Saved");
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("Saved", shadowOf(message).getMessage().toString());
    }
}
