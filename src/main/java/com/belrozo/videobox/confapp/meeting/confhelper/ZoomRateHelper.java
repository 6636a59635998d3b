package com.belrozo.videobox.confapp.meeting.confhelper;

import android.content.Context;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confstatus.ConfStatusMgr;

/** Meeting quality for the rating prompt: the engine's score of the meeting and how long it lasted. */
public class ZoomRateHelper {
    public static String getGoodQualityMeetingTimesKey(Context context) { return "good_quality_meeting_times"; }
    public int getMeetingScore() { return ConfMgr.getInstance().getMeetingQualityScore(); }
    public long getMeetingElapsedMinute() {
        long start = ConfStatusMgr.getInstance().getStartTime();
        return start <= 0 ? 0 : (System.currentTimeMillis() - start) / 60000L;
    }
}
