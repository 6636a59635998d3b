/*
 * Declares the operations the conference layer exposes to the SDK side: opening the meeting UI,
 * video layout and scenes, camera, sharing and screenshots, audio state, leaving, and access to
 * the UI handler, toolbar bridge and event listener.
 */
package com.belrozo.videobox.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;

import com.belrozo.nydus.camera.AbsCameraCapture;
import com.belrozo.videobox.view.video.VideoScene;

public interface ConfSdkApi {

    void setLayoutMode(int mode);

    void openMeetingUi(Context context, boolean finishCurrentActivity);

    void setCameraCapture(AbsCameraCapture cameraCapture);

    void swapVideoScene(VideoScene mContentScene, VideoScene mBigVideoScene);

    void postToConfThread(Runnable action);

    void resetSession();

    boolean isInMeeting();

    boolean handleSchemeUrl(Context requestor, String url);

    int getConfStatus();

    int getUserCount();

    ConfUiHandler getUiHandler();

    /**
     * Returns the bridge type that ToolbarButtonBridge implements.
     */
    MeetingToolbarBridge getToolbarButtonBridge();

    SdkEventListener getAppEventHandler();

    void leaveConf();

    boolean isVideoOn();
    void refreshVideoLayout();

    boolean handleReturnToConfNotify(Context context, Intent intent);

    boolean isScreenSharing();

    boolean isMuted();

    int getAudioSourceType();

    void startSharing();

    Bitmap captureScreenshot();

    MediaProjection getMediaProjection();

    void stopSharing();

    void releaseCamera();

    void onAudioSourceTypeChanged(int type);
    /**
     * These default methods delegate to the static SDK-mode flag and to the shared
     * ConfServicesHelper singleton, so implementers need not override them.
     */
    default boolean isSdkMode() { return com.belrozo.videobox.AppSdkMode.isSDKMode(); }
    default ConfServicesHelper getConfServicesHelper() { return ConfServicesHelper.getInstance(); }
}
