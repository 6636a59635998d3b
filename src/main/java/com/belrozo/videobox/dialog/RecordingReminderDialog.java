/*
 * Shows the recording notice as a choice: Continue only closes it, Leave leaves the conference.
 * newInstance only constructs the fragment; the caller must show it.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import com.belrozo.videobox.confapp.ConfMgr;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Tells a participant the meeting is being recorded: staying means consent, or they leave. */
public class RecordingReminderDialog extends ZMDialogFragment {
    public static RecordingReminderDialog newInstance() { return new RecordingReminderDialog(); }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the back key or a touch outside cannot dismiss it; the user has to
        // pick one of the two buttons.
        setCancelable(false);
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_recording_reminder)
                .setMessage(R.string.zm_msg_recording_reminder)
                .setPositiveButton(R.string.zm_btn_continue, null)
                .setNegativeButton(R.string.zm_btn_leave, (d, w) -> ConfMgr.getInstance().leaveConference())
                .create();
    }
}
