/*
 * Shows the meeting's live-stream channels in a plain OK dialog; newInstance both creates and
 * shows it, tagged with the class name.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import com.belrozo.videobox.confapp.ConfMgr;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Lists the live-stream channels of the meeting. */
public class LiveStreamDialog extends ZMDialogFragment {
    public static LiveStreamDialog newInstance(ZMActivity activity) {
        LiveStreamDialog d = new LiveStreamDialog();
        d.show(activity.getSupportFragmentManager(), LiveStreamDialog.class.getName());
        return d;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Channels are joined one per line, and when ConfMgr has no status object the message is
        // empty instead of failing on a null.
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_live_stream)
                .setMessage(ConfMgr.getInstance().getConfStatusObj() == null ? ""
                        : android.text.TextUtils.join("\n", ConfMgr.getInstance().getConfStatusObj().liveChannels))
                .setPositiveButton(R.string.zm_btn_ok, null).create();
    }
}
