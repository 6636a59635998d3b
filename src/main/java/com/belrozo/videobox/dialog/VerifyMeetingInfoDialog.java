/*
 * Asks the user to confirm the meeting ID they are joining before going on; Continue closes the
 * dialog and Leave leaves the conference.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import com.belrozo.videobox.confapp.ConfMgr;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Asks the user to confirm the meeting they are joining; leaving ends the join. */
public class VerifyMeetingInfoDialog extends ZMDialogFragment {
    public static void show(ZMActivity activity) {
        // A null activity, or shouldShow returning false for this tag, means nothing is shown.
        if (activity == null || !shouldShow(activity.getSupportFragmentManager(), VerifyMeetingInfoDialog.class.getName(), null)) return;
        new VerifyMeetingInfoDialog().show(activity.getSupportFragmentManager(), VerifyMeetingInfoDialog.class.getName());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable: the back key and touches outside are ignored, so the user must choose
        // Continue or Leave.
        setCancelable(false);
        // The meeting ID is read from the conference context each time the dialog is built.
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_verify_meeting_info)
                .setMessage(getString(R.string.zm_msg_verify_meeting_info, ConfMgr.getInstance().getConfContext().getMeetingId()))
                .setPositiveButton(R.string.zm_btn_continue, null)
                .setNegativeButton(R.string.zm_btn_leave, (d, w) -> ConfMgr.getInstance().leaveConference())
                .create();
    }
}
