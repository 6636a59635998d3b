/* Stand-in (see ZoomSDK): hears whether initialize() took the SDK key and secret (a ZoomError code). */
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
