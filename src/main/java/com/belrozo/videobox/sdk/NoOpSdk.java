/*
 * Conference SDK implementation that does no conference work; ServiceLocator.getInstance installs
 * it when no other implementation has been set. Its accessors hand out the no-op UI handler, the
 * no-op listener and an SdkFactory that builds no-op renderers. Every command is ignored, and
 * every status query reports not in a meeting, nothing shared, zero counts or null objects.
 */
package com.belrozo.videobox.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;

import com.belrozo.nydus.camera.AbsCameraCapture;
import com.belrozo.videobox.view.video.VideoScene;

public class NoOpSdk implements ConfSdkApi {

    /**
     * Builds a new handler on each call, so two calls never return the same object.
     */
    @Override
    public ConfUiHandler getUiHandler() {
        return new NoOpUiCallback();
    }

    @Override
    public SdkEventListener getAppEventHandler() {
        return new NoOpListener();
    }

    @Override
    public RendererFactory getToolbarButtonBridge() {
        return new SdkFactory();
    }

    @Override
    public void setLayoutMode(int mode) {

    }

    @Override
    public void openMeetingUi(Context context, boolean someBoolean) {

    }

    @Override
    public void setCameraCapture(AbsCameraCapture cameraCapture) {

    }

    @Override
    public void swapVideoScene(VideoScene detachedVideoScene, VideoScene attachedVideoScene) {

    }

    /**
     * The runnable is dropped and never executed on any thread.
     */
    @Override
    public void postToConfThread(Runnable runnable) {

    }

    @Override
    public boolean isInMeeting() {
        return false;
    }

    @Override
    public boolean handleSchemeUrl(Context context, String url) {
        return false;
    }

    @Override
    public int getConfStatus() {
        return 0;
    }

    @Override
    public int getUserCount() {
        return 0;
    }

    @Override
    public boolean isVideoOn() {
        return false;
    }

    @Override
    public void leaveConf() {

    }

    @Override
    public boolean handleReturnToConfNotify(Context context, Intent intent) {
        return false;
    }

    @Override
    public int getAudioSourceType() {
        return 0;
    }

    @Override
    public boolean isScreenSharing() {
        return false;
    }

    @Override
    public void releaseCamera() {

    }

    /**
     * Returns null, as does captureScreenshot, so callers must handle a missing projection or
     * image.
     */
    @Override
    public MediaProjection getMediaProjection() {
        return null;
    }

    @Override
    public void startSharing() {

    }

    @Override
    public void stopSharing() {

    }

    @Override
    public Bitmap captureScreenshot() {
        return null;
    }

    @Override
    public void onAudioSourceTypeChanged(int audioSourceType) {

    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void refreshVideoLayout() {

    }

    @Override
    public void resetSession() {

    }

}
