/* Stand-in (see ZoomSDK): why a join failed. */
package us.zoom.sdk;

public final class MeetingError {
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_NETWORK_UNAVAILABLE = 1;
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 2;
    public static final int MEETING_ERROR_MEETING_NOT_EXIST = 3;
    public static final int MEETING_ERROR_MEETING_OVER = 4;
    public static final int MEETING_ERROR_WRONG_PASSWORD = 5;
    public static final int MEETING_ERROR_UNAUTHORIZED = 6;

    private MeetingError() {
    }
}
