/*
 * Builds, shows and returns a one-button alert from literal title and message text, with the
 * button labelled from a string resource and wired to the caller's listener, so the caller can
 * keep the dialog and dismiss it later.
 */
package com.belrozo.videobox.util;

import android.content.DialogInterface;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.widget.ZMAlertDialog;

/** Shows a simple alert (title, message, one button) over a meeting screen. */
public final class AlertDialogUtils {
    private AlertDialogUtils() { }
    public static ZMAlertDialog showAlertDialog(ZMActivity activity, String title, String message, int buttonRes,
                                                DialogInterface.OnClickListener listener) {
        // With no activity, or one already finishing, nothing is shown and the caller gets null.
        if (activity == null || activity.isFinishing()) return null;
        ZMAlertDialog dialog = new ZMAlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(buttonRes, listener).create();
        dialog.show();
        return dialog;
    }
}
