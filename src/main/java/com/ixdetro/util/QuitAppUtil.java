package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import com.androidesk.R;
import com.ixdetro.picasso.dialog.CustomAlertDialog;

/**
 * Leaving the app from its home screen: asks first, then lets the caller release what it holds
 * and closes the screen.
 */
public class QuitAppUtil {

    public interface QuitAppListener {
        /**
         * Called after the user agreed to quit, before the screen closes.
         */
        void quitApp(Context context);
    }

    /**
     * Asks whether to quit; on yes the listener runs, the activity finishes and, with
     * killProcess, the process ends too.
     */
    public static void quitApp(final Activity activity, final boolean killProcess, final QuitAppListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.quit_app_confirm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.quitApp(activity);
                }
                activity.finish();
                if (killProcess) {
                    Process.killProcess(Process.myPid());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
