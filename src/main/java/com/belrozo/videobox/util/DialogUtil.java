/*
 * Shows and returns a one-button alert whose title, message and button label are all string
 * resources; no click listener is attached to the button.
 */
package com.belrozo.videobox.util;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.widget.ZMAlertDialog;

/** Shows an alert made of string resources. */
public final class DialogUtil {
    private DialogUtil() { }
    public static ZMAlertDialog showAlertDialog(ZMActivity activity, int titleRes, int messageRes, int buttonRes) {
        // With a null or finishing activity, nothing is shown and null is returned.
        if (activity == null || activity.isFinishing()) return null;
        ZMAlertDialog dialog = new ZMAlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(buttonRes, null).create();
        dialog.show();
        return dialog;
    }
}
