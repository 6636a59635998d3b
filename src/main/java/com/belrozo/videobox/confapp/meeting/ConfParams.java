/*
 * An immutable set of meeting number, display name and the no-video and no-audio flags, all fixed
 * at construction.
 */
package com.belrozo.videobox.confapp.meeting;

/** The parameters a conference screen was opened with. */
public class ConfParams {
    public final String meetingNo;
    public final String screenName;
    public final boolean noVideo, noAudio;
    public ConfParams(String meetingNo, String screenName, boolean noVideo, boolean noAudio) {
        this.meetingNo = meetingNo; this.screenName = screenName; this.noVideo = noVideo; this.noAudio = noAudio;
    }
}
