/*
 * Tells the user that the personal link matches several meetings; its only button, OK, leaves the
 * conference. show() adds the dialog only when shouldShow allows it for this class-name tag with
 * no arguments.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import com.belrozo.videobox.confapp.ConfMgr;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** The personal link matches several meetings: the user is asked to join with the meeting ID instead, or leave. */
public class MultiVanityUrlsDialog extends ZMDialogFragment {
    public static void show(FragmentManager fm) {
        if (!shouldShow(fm, MultiVanityUrlsDialog.class.getName(), null)) return;
        new MultiVanityUrlsDialog().show(fm, MultiVanityUrlsDialog.class.getName());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_multi_vanity_urls)
                .setMessage(R.string.zm_msg_multi_vanity_urls)
                .setPositiveButton(R.string.zm_btn_ok, (d, w) -> ConfMgr.getInstance().leaveConference())
                .create();
    }
}
