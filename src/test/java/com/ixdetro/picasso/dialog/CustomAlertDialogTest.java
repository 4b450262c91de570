/*
 * Drives CustomAlertDialog.Builder on a bare activity and clicks its views through ShadowDialog.
 * The tests check that buttons hand their DialogInterface constant to their listeners, and that
 * the dialog closes only when a listener dismisses it. They also check that the progress variant
 * shows a percent label, and that tapping a row of the choice list changes getFlag.
 */
package com.ixdetro.picasso.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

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
public class CustomAlertDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and an empty
     * clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Records which button fired, and dismisses only when asked. A test can then tell a dismiss
     * done by the listener from one done by the dialog itself.
     */
    private DialogInterface.OnClickListener record(final boolean dismiss) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
                if (dismiss) {
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * Finds the view on the most recently shown dialog, then idles the main looper so work posted
     * by the click runs before the asserts.
     */
    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsCallTheirListenersWhichCloseTheDialog() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.ok);
        builder.setMessage("message");
        builder.setPositiveButton(R.string.ok, record(true));
        builder.setNegativeButton("no", record(false));
        CustomAlertDialog dialog = builder.show();
        assertTrue(dialog.isShowing());

        click(R.id.dialog_negative);
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE), clicks);
        // The negative listener did not dismiss, so a button press alone must not close the
        // dialog.
        assertTrue(dialog.isShowing());

        click(R.id.dialog_positive);
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsPercentAndCancelsThroughItsButton() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setProgress("loading", 0);
        builder.setIsProgressDialog(true);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.cancel, record(true));
        CustomAlertDialog dialog = builder.show();

        // Progress 40 must show as the label "40%" in dialog_progress_percent.
        dialog.setProgressBarProgress(40);
        Dialog window = ShadowDialog.getLatestDialog();
        assertEquals("40%", ((TextView) window.findViewById(R.id.dialog_progress_percent)).getText().toString());

        click(R.id.dialog_positive);
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);
        // The dialog was built not cancelable, yet it still closes, because its own listener
        // dismissed it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappedRowOfTheChoiceListBecomesTheFlag() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setSingleChoiceItems(new String[]{"5", "15", "30"}, 1, 400);
        CustomAlertDialog dialog = builder.show();
        // Before any tap, getFlag reports the checked index passed in, here 1.
        assertEquals(1, dialog.getFlag());

        FrameLayout content = (FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        ListView list = (ListView) content.getChildAt(0);
        // Position 2 is the row "30". The flag takes the position, not the item's text.
        list.performItemClick(null, 2, 2);
        assertEquals(2, dialog.getFlag());
    }
}
