package us.zoom.internal.jni.helper;

// Stand-in for the meeting SDK's meeting helper (JNI): the active-video subscription settings.
public class ZoomMeetingSDKMeetingHelper {
    private static final ZoomMeetingSDKMeetingHelper INSTANCE = new ZoomMeetingSDKMeetingHelper();
    public boolean autoSubscribeActiveVideo = true, singleActiveVideoMode;
    public static ZoomMeetingSDKMeetingHelper getInstance() { return INSTANCE; }
    public boolean isAutoSubscribeActiveVideo() { return autoSubscribeActiveVideo; }
    public boolean isSingleActiveVideoMode() { return singleActiveVideoMode; }
}
