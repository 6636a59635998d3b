package com.belrozo.videobox.confapp.meeting.premeeting.joinscene;

import android.content.Context;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;
import com.belrozo.videobox.confui.PreMeetingUtils;

/** Joins a meeting by its number (or personal link name) and opens the conference screen. */
public class ZMJoinById {
    private final ZMConfIntentWrapper wrapper;
    public ZMJoinById(String userName, String topic, String meetingNo, boolean isVanity, String extend) {
        wrapper = new ZMConfIntentWrapper(ZMConfIntentWrapper.ACTION_JOIN, 0, isVanity ? null : meetingNo, null, userName,
                isVanity ? meetingNo : null, topic, extend);
    }
    public ZMJoinById(long sessionKey, String userName, String meetingNo, String password, String vanityId, String extend) {
        wrapper = new ZMConfIntentWrapper(ZMConfIntentWrapper.ACTION_JOIN, sessionKey, meetingNo, password, userName, vanityId, null, extend);
    }
    public ZMConfIntentWrapper getIntentWrapper() { return wrapper; }
    /** 0 when the conference screen is being opened, 1 without a meeting number or link. */
    public int startConfrence(Context context) {
        if ((wrapper.meetingNo == null || wrapper.meetingNo.isEmpty()) && (wrapper.vanityId == null || wrapper.vanityId.isEmpty())) return 1;
        PreMeetingUtils.launchConfWhenReady(context, wrapper, false);
        return 0;
    }
}
