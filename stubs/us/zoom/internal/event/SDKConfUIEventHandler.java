package us.zoom.internal.event;

// Stand-in for the meeting SDK's conference UI event handler: whether the SDK is cleaning up the conference.
public class SDKConfUIEventHandler {
    private static final SDKConfUIEventHandler INSTANCE = new SDKConfUIEventHandler();
    public boolean cleaningUp;
    public static SDKConfUIEventHandler getInstance() { return INSTANCE; }
    public boolean isSDKCleanUpconfing() { return cleaningUp; }
}
