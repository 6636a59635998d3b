/* Stand-in (see ZoomSDK): hears each change of the meeting's status, with a MeetingError code. */
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
