package com.belrozo.videobox.util;

import com.belrozo.videobox.fragment.JoinErrorDialog;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.videomeetings.R;

/** Tells the user that joining a meeting failed: the meeting number does not exist (or the given reason). */
public final class ErrorNotifier {
    private ErrorNotifier() { }
    public static void showError(ZMActivity activity, String meetingNo, String reason) {
        if (activity == null) return;
        String msg = reason == null || reason.isEmpty() ? activity.getString(R.string.zm_msg_meeting_not_exist, meetingNo) : reason;
        JoinErrorDialog.newInstance(activity.getString(R.string.zm_title_join_failed), msg)
                .show(activity.getSupportFragmentManager(), JoinErrorDialog.class.getName());
    }
}
