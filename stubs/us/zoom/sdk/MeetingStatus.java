/* Stand-in (see ZoomSDK): the states a join goes through. */
package us.zoom.sdk;

public enum MeetingStatus {
    MEETING_STATUS_IDLE, MEETING_STATUS_CONNECTING, MEETING_STATUS_INMEETING, MEETING_STATUS_FAILED
}
