/*
 * Explains focus mode, picking one of two messages from an integer type carried in the fragment
 * arguments.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Explains focus mode: type 3 is "your share is seen by the host only". */
public class ShareFocusDialog extends ZMDialogFragment {
    public static void show(FragmentManager fm, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        // The bundle is built before this check because shouldShow is given the arguments,
        // including the type, to decide whether to show.
        if (!shouldShow(fm, ShareFocusDialog.class.getName(), args)) return;
        ShareFocusDialog d = new ShareFocusDialog();
        d.setArguments(args);
        d.show(fm, ShareFocusDialog.class.getName());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = requireArguments().getInt("type");
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_focus_mode)
                .setMessage(type == 3 ? R.string.zm_msg_focus_mode_share_host_only : R.string.zm_msg_focus_mode)
                .setPositiveButton(R.string.zm_btn_ok, null).create();
    }
}
