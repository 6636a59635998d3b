/*
 * Stand-in for the meeting SDK's public entry point (the SDK is not served): initialize() takes the app's SDK key and
 * secret, getMeetingService() joins meetings with them. Only the members the app calls.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ZoomSDK {
    private static final ZoomSDK INSTANCE = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();
    private ZoomSDKInitParams params;

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    /** Keeps the key and secret for the joins that follow; the listener hears the result on the main thread. */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        boolean valid = params != null && !MeetingService.blank(params.appKey) && !MeetingService.blank(params.appSecret);
        this.params = valid ? params : null;
        int error = valid ? ZoomError.ZOOM_ERROR_SUCCESS : ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS;
        new Handler(Looper.getMainLooper()).post(() -> listener.onZoomSDKInitializeResult(error, 0));
    }

    public boolean isInitialized() {
        return params != null;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    ZoomSDKInitParams params() {
        return params;
    }
}
