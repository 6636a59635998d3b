package com.belrozo.videobox.confui;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import java.util.HashSet;
import java.util.Set;

/**
 * The conference UI rules: what the meeting's state (read from the engine) and the embedder's settings allow the UI to do.
 * The settings are plain flags that the host or an SDK embedder sets.
 */
public final class ConfSettings {
    private ConfSettings() { }

    /** Above this many participants the attendee dialogs close instead of refreshing. */
    public static final int LARGE_MEETING_SIZE = 100;
    public static final Set<Integer> disabledFeatures = new HashSet<>();
    public static boolean recordingReminderSuppressed, silentModeNotificationEnabled = true, upgradePromptEnabled = true,
            showMyScreenName, ignoreCallEnd;
    private static boolean confEventPending;
    private static long timerStart, timerElapsed;

    public static boolean isInSilentMode() {
        CmmConfContext ctx = ConfMgr.getInstance().getConfContext();
        return ctx != null && ctx.inSilentMode();
    }
    public static boolean isHost() {
        CmmUser me = ConfMgr.getInstance().getMyself();
        return me != null && me.isHost();
    }
    public static boolean canRefreshAttendeeDialog() { return ConfMgr.getInstance().getUserCount(true) <= LARGE_MEETING_SIZE; }
    /** True when the thumbnail may keep running: nothing runs yet, or it already shows that user. */
    public static boolean canRunThumbnail(int confInstType, long userId, int runningInstType, long runningUserId) {
        return runningUserId == 0 || isSameUser(confInstType, userId, runningInstType, runningUserId);
    }
    public static boolean canShowImmersiveUI() { return !ConfMgr.getInstance().isViewOnlyMeeting() && !isInSilentMode(); }
    public static boolean isFeatureDisabled(int feature) { return disabledFeatures.contains(feature); }
    public static boolean isRecordingReminderSuppressed() { return recordingReminderSuppressed; }
    public static boolean isSameUser(int confInstType1, long userId1, int confInstType2, long userId2) {
        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
        return status != null ? status.isSameUser(confInstType1, userId1, confInstType2, userId2)
                : confInstType1 == confInstType2 && userId1 == userId2;
    }
    public static boolean isShareFocusModeEnabled() {
        ShareSessionMgr share = ConfMgr.getInstance().getShareObj();
        return share != null && share.getShareFocusMode() != 0;
    }
    /** An event about a user who waits on hold (silent mode). */
    public static boolean isSilentModeEvent(int eventType, long userId) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        return user != null && user.inSilentMode();
    }
    public static boolean isSilentModeNotificationEnabled() { return silentModeNotificationEnabled; }
    public static boolean isUpgradePromptEnabled() { return upgradePromptEnabled; }
    public static boolean needShowMyScreenName() { return showMyScreenName; }
    public static boolean shouldIgnoreCallEnd() { return ignoreCallEnd; }
    /** Restarts the meeting timers (start time and elapsed time, in ms). */
    public static void resetTimes(long start, long elapsed) { timerStart = start; timerElapsed = elapsed; }
    public static long getTimerStart() { return timerStart; }
    public static long getTimerElapsed() { return timerElapsed; }
    public static void setConfEventPending(boolean pending) { confEventPending = pending; }
    public static boolean isConfEventPending() { return confEventPending; }
}
