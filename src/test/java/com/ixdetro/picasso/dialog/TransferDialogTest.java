/*
 * Builds a TransferDialog with a title, content, and commit and cancel buttons. It checks that
 * each button's callback gets the check box's state at the moment of the click.
 */
package com.ixdetro.picasso.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

import com.androidesk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferDialogTest {

    @Test
    public void buttonsHandOnTheDontAskAgainBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        new TransferDialog(activity).setTransferTitle(R.string.ok)
                .setTransferContent(R.string.ok)
                .hideBottom(false)
                .setTransferCommit(R.string.transfer_dialog_open, new TransferDialog.OnTransferCommit() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                        calls.add("commit " + isCheck);
                    }
                }).setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                        calls.add("cancel " + isCheck);
                        dialog.dismiss();
                    }
                }).buildTransfer();
        Dialog window = ShadowDialog.getLatestDialog();

        // The order matters. Commit is clicked before the box is ticked and must see false, then
        // cancel after it must see true. Commit does not dismiss, so the dialog stays open for the
        // later clicks.
        window.findViewById(R.id.transfer_commit).performClick();
        window.findViewById(R.id.transfer_check).performClick();
        window.findViewById(R.id.transfer_cancel).performClick();

        assertEquals(Arrays.asList("commit false", "cancel true"), calls);
        // The dialog is closed only because the cancel listener dismissed it.
        assertEquals(false, window.isShowing());
    }
}
