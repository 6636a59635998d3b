/*
 * Tells the user why a join failed, with only an OK button. The factories take either a free title
 * and message, or an error code, which switches to a fixed title and a message built around that
 * code.
 */
package com.belrozo.videobox.fragment;

import android.app.Dialog;
import android.os.Bundle;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Tells why joining (or sending into) a meeting failed: a title, a message or an error code, and OK. */
public class JoinErrorDialog extends ZMDialogFragment {
    private static final String ARG_TITLE = "title", ARG_MESSAGE = "message", ARG_CODE = "errorCode";

    public static JoinErrorDialog newInstance(String title) { return newInstance(title, null); }
    public static JoinErrorDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        JoinErrorDialog d = new JoinErrorDialog();
        d.setArguments(args);
        return d;
    }
    public static JoinErrorDialog newInstanceWithErrorCode(String errorCode) {
        JoinErrorDialog d = newInstance(null, null);
        // The code is added to the bundle that newInstance already attached, so it travels
        // alongside the null title and message.
        d.requireArguments().putString(ARG_CODE, errorCode);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ZMAlertDialog.Builder b = new ZMAlertDialog.Builder(requireActivity()).setPositiveButton(R.string.zm_btn_ok, null);
        String code = args.getString(ARG_CODE);
        // An error code wins over any title or message; without one, title and message are each
        // set only when present, so newInstance("x") shows a title and no message.
        if (code != null) {
            b.setTitle(R.string.zm_title_join_failed).setMessage(getString(R.string.zm_msg_join_error_code, code));
        } else {
            if (args.getString(ARG_TITLE) != null) b.setTitle(args.getString(ARG_TITLE));
            if (args.getString(ARG_MESSAGE) != null) b.setMessage(args.getString(ARG_MESSAGE));
        }
        return b.create();
    }
}
