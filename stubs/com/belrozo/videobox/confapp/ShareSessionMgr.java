package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's share session (JNI): share status, type, focus mode, remote-control
// privileges and the SDK share units it creates, kept in fields.
import com.belrozo.videobox.conference.jni.annotation.AnnotationSession;
import com.belrozo.videobox.sdk.ShareRendererUnit;
import java.util.HashSet;
import java.util.Set;

public class ShareSessionMgr {
    /** The engine's share status code: 0 none, 1 starting, 2 paused, 3 live. */
    public int shareStatus, shareSessionType, shareFocusMode;
    public boolean viewingPureComputerAudio, attendeeAnnotationDisabledForMyShare;
    public final Set<Long> remoteControlUsers = new HashSet<>();
    private final AnnotationSession annotationSession = new AnnotationSession();

    public int getShareStatus() { return shareStatus; }
    public int getShareSessionType() { return shareSessionType; }
    public int getShareFocusMode() { return shareFocusMode; }
    public boolean isViewingPureComputerAudio() { return viewingPureComputerAudio; }
    public boolean hasRemoteControlPrivilegeWithUserId(int confInstType, long userId) { return remoteControlUsers.contains(userId); }
    public boolean startShare() { shareStatus = 3; return true; }
    public boolean stopShare() { shareStatus = 0; return true; }
    public boolean pauseShare() { if (shareStatus != 3) return false; shareStatus = 2; return true; }
    public boolean resumeShare() { if (shareStatus != 2) return false; shareStatus = 3; return true; }
    public AnnotationSession getAnnotationSession() { return annotationSession; }
    public void DisableAttendeeAnnotationForMySharedContent(boolean disable) { attendeeAnnotationDisabledForMyShare = disable; }
    public ShareRendererUnit createSDKShareUnit(int viewportHeight, int viewportWidth, RendererUnitInfo info, int sessionId) {
        return new ShareRendererUnit(info);
    }
}
