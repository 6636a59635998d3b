package com.belrozo.videobox.confapp.meeting.premeeting.joinscene;

import android.content.Context;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;
import com.belrozo.videobox.confui.PreMeetingUtils;

/** Starts a scheduled meeting as its host and opens the conference screen. */
public class ZMStartMeeting {
    private final long meetingNo;
    private final String meetingId;
    public ZMStartMeeting(long meetingNo, String meetingId) { this.meetingNo = meetingNo; this.meetingId = meetingId; }
    /** 0 when the conference screen is being opened, 1 for a meeting without a number. */
    public int startConfrence(Context context) {
        if (meetingNo <= 0) return 1;
        PreMeetingUtils.launchConfWhenReady(context, new ZMConfIntentWrapper(ZMConfIntentWrapper.ACTION_START, 0,
                String.valueOf(meetingNo), null, null, null, meetingId, null), false);
        return 0;
    }
}
