/*
 * Offers recording controls over ConfMgr's shared flags: the positive button toggles pause and the
 * negative one stops recording. newInstance creates and shows the dialog.
 */
package com.belrozo.videobox.fragment;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import com.belrozo.videobox.confapp.ConfMgr;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Recording controls: pause/resume or stop the meeting's recording. */
public class RecordControlDialog extends ZMDialogFragment {
    public static RecordControlDialog newInstance(FragmentManager fm) {
        RecordControlDialog d = new RecordControlDialog();
        d.show(fm, RecordControlDialog.class.getName());
        return d;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfMgr conf = ConfMgr.getInstance();
        // The positive label is chosen when the dialog is built, Resume when paused and Pause
        // otherwise, and pressing it flips recordingPaused. Stop sets recording to false and
        // leaves recordingPaused as it was.
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_record_control)
                .setPositiveButton(conf.recordingPaused ? R.string.zm_btn_resume_recording : R.string.zm_btn_pause_recording,
                        (dialog, which) -> conf.recordingPaused = !conf.recordingPaused)
                .setNegativeButton(R.string.zm_btn_stop_recording, (dialog, which) -> conf.recording = false)
                .create();
    }
}
