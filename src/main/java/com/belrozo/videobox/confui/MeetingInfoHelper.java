package com.belrozo.videobox.confui;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.ptapp.MeetingInfoProtos.MeetingInfoProto;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.view.ScheduledMeetingItem;

/** Facts about scheduled meetings for analytics: who hosts, whether attendees may join first, the current meeting. */
public final class MeetingInfoHelper {
    private MeetingInfoHelper() { }

    /** "self" when the signed-in user hosts the meeting, "other" when someone else does, "" when unknown. */
    public static String getHostInfo(String hostId, MeetingInfoProto meeting) {
        if (hostId == null || hostId.isEmpty()) return "";
        PTUserProfile me = PTApp.getInstance().getCurrentUserProfile();
        return me != null && hostId.equals(me.getUserId()) ? "self" : "other";
    }
    public static String getHostInfo(ScheduledMeetingItem item, String hostId) { return getHostInfo(hostId, (MeetingInfoProto) null); }

    /** "off" when attendees must wait for the host, else "pmi" or "on" (joining first into the personal room or not). */
    public static String getJoinBeforeHostInfo(boolean canJoinBeforeHost, boolean usePmi, String hostId) {
        if (!canJoinBeforeHost) return "off";
        return usePmi ? "pmi" : "on";
    }

    /** The scheduled meeting the current conference belongs to, if the meeting store knows it. */
    public static ScheduledMeetingItem getCurrentScheduledMeeting() {
        CmmConfContext ctx = ConfMgr.getInstance().getConfContext();
        if (ctx == null || ctx.getMeetingId() == null || ctx.getMeetingId().isEmpty()) return null;
        try {
            MeetingInfoProto info = PTApp.getInstance().getMeetingHelper().getMeetingItemByNumber(Long.parseLong(ctx.getMeetingId()));
            return info == null ? null : ScheduledMeetingItem.fromMeetingInfo(info);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
