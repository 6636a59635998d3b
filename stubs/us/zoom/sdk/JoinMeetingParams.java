/* Stand-in (see ZoomSDK): the meeting to join, its password and the name the participant shows. */
package us.zoom.sdk;

public class JoinMeetingParams {
    public String meetingNo;
    public String password;
    public String displayName;
}
