package com.belrozo.videobox.confapp.meeting.premeeting.joinscene;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;
import com.belrozo.videobox.confui.PreMeetingUtils;
import com.belrozo.videobox.hiddensession.IMUtils;
import com.belrozo.videobox.view.ScheduledMeetingItem;
import us.zoom.androidlib.app.ZMActivity;

/**
 * Joins a scheduled meeting through its link unless a meeting is already running: then the running meeting's screen is
 * brought back instead of joining a second one.
 */
public class ZmCheckExistingCall {
    public final boolean returnedToExisting;
    public ZmCheckExistingCall(ZMActivity activity, ScheduledMeetingItem item, String link) {
        returnedToExisting = ConfMgr.getInstance().isConfConnected();
        if (returnedToExisting) {
            PreMeetingUtils.launchConfActivity(activity, new ZMConfIntentWrapper(ZMConfIntentWrapper.ACTION_JOIN, 0,
                    ConfMgr.getInstance().getConfContext().getMeetingId(), null, null, null, null, null));
        } else {
            IMUtils.openLink(activity, link);
        }
    }
}
