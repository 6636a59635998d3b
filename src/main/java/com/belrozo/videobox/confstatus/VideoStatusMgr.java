/*
 * Keeps the local video-sending state in one shared instance: whether my video is being sent,
 * whether it is suspended, and two timestamps taken from conference status callbacks. The
 * protected hooks onConfStatusChanged and onConfEvent handle the status and command types they
 * know and return false for any others. Status 5 syncs the sending flag from my own user's video
 * status, tells the UI, and on start notifies VideoSessionMgr and any Kubi device.
 * resumeMyVideoIfNeeded and stopMyVideoIfStarted restart or stop the camera on request.
 */
package com.belrozo.videobox.confstatus;

import android.app.Activity;

import com.belrozo.nydus.VideoCapturer;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.confui.VideoUtils;
import com.belrozo.videobox.confapp.AudioSessionMgr;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.event.MyVideoDeviceRunResult;
import com.belrozo.videobox.conference.model.message.ConfUICmdMessage;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.kubi.KubiDeviceMgr;
import com.belrozo.videobox.util.DialogUtil;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/**
 * It holds the status of video stream on local client.
 */
public class VideoStatusMgr {
    private final String TAG = "ZmVideoStatusMgr";

    private static VideoStatusMgr INSTANCE = new VideoStatusMgr();

    /**
     * Taken from lParam for status 11, or for status 7 when no one is sending video.
     */
    private long lastVideoTime = 0;

    /**
     * Taken from lParam on every status 7 callback.
     */
    private long lastSendingTime = 0;

    private boolean isVideoSuspended = false;

    protected boolean isSendingVideo = false;

    /**
     * Kept so that a second camera-failure alert is not opened while one is still showing.
     */
    private ZMAlertDialog videoAlertDialog;

    private VideoStatusMgr() {
    }

    public static VideoStatusMgr getInstance() {
        return INSTANCE;
    }

    /**
     * If either my user or its video status is null, this returns before the UI is notified.
     */
    private void syncMyVideoStatus() {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        if (myself == null) {
            return;
        }

        ConfAppProtos.CmmVideoStatus videoStatus = myself.getVideoStatusObj();
        if (videoStatus == null) {
            return;
        }

        isSendingVideo = videoStatus.getIsSending();

        // The UI is told of both starting and stopping; when sending has stopped, nothing else
        // happens here.
        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.MY_VIDEO_STATUS_CHANGED,
                        null));

        if (isSendingVideo) {
            VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
            if (videoObj == null) {
                return;
            }

            videoObj.onMyVideoStarted();

            // start kubi
            CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
            // The Kubi device is turned on only when a conference context exists and reports Kubi
            // enabled, and the manager, if present, is marked as sending.
            if (confContext != null && confContext.isKubiEnabled()) {
                videoObj.turnKubiDeviceOnOFF(true);

                KubiDeviceMgr kubiMgr = KubiDeviceMgr.getInstance(VideoBoxApplication.getInstance());
                if (kubiMgr != null) {
                    kubiMgr.setVideoSending(true);
                }
            }
        }
    }

    public void onVideoEvent(MyVideoDeviceRunResult event) {
        // Run type 2 is skipped; any other run type applies the background to the render window
        // handle of the event.
        if (event.getRunType() != 2) {
            VideoUtils.applyBackgroundOnRender(event.getHWnd());
        }
    }

    /**
     * Clears the four state fields; the stored alert dialog is left untouched.
     */
    public void reset() {
        lastVideoTime = 0;
        lastSendingTime = 0;
        isVideoSuspended = false;
        isSendingVideo = false;
    }

    public long getLastSendingTime() {
        return lastSendingTime;
    }

    public long getLastVideoTime() {
        return lastVideoTime;
    }

    public boolean isVideoSuspended() {
        return isVideoSuspended;
    }

    public boolean isSendingVideo() {
        return isSendingVideo;
    }

    public void setVideoSuspended(boolean isVideoSuspended) {
        this.isVideoSuspended = isVideoSuspended;
    }

    /**
     * check and restart my video.
     */
    public void resumeMyVideoIfNeeded(Activity activity) {
        ZMLog.d(TAG, "checkAndResumeMyVideo activity is =" + activity);
        // A ZMActivity is required because the failure dialog is shown on it.
        if (!(activity instanceof ZMActivity)) {
            ZMLog.e(TAG, "checkAndResumeMyVideo activity is =" + activity);
            return;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.e(TAG, "checkAndResumeMyVideo : videoMgr is null");
            return;
        }
        // Returns without restarting when ConfStatusMgr reports the conference as started.
        if (ConfStatusMgr.getInstance().isConfStarted()) {
            ZMLog.e(TAG, "checkAndResumeMyVideo : isLeaveComplete");
            return;
        }
        ZMLog.i(TAG, "checkAndResumeMyVideo: mIsVideoStarted=%b", ConfDataHelper.getInstance().isMyVideoStarted());
        CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
        if (confContext == null) {
            return;
        }
        // Restarts only if the helper records my video as started, the session is not running, and
        // the meeting is not in silent mode.
        if (ConfDataHelper.getInstance().isMyVideoStarted() && !videoMgr.isVideoStarted() && !confContext.inSilentMode()) {
            boolean ret = videoMgr.startMyVideo(0);
            if (!ret) {
                // Returning here skips setMyVideoStarted, so the helper keeps its true value when
                // feature 4 is disabled.
                if (ConfSettings.isFeatureDisabled(4)) {
                    return;
                }
                if (this.videoAlertDialog == null || !this.videoAlertDialog.isShowing()) {
                    videoAlertDialog = null;
                    videoAlertDialog = DialogUtil.showAlertDialog((ZMActivity) activity, R.string.zm_alert_start_camera_failed_title
                            , R.string.zm_alert_start_camera_failed_msg, R.string.zm_btn_ok);
                }
            }
            // Stores the start result, so after a failure the helper reads false and later calls
            // do not try again.
            ConfDataHelper.getInstance().setMyVideoStarted(ret);
        }

    }

    /**
     * check and stop my video
     *
     * @return true if my video stopped.
     */
    public boolean stopMyVideoIfStarted() {
        boolean ret = false;
        ZMLog.d(TAG, "checkAndStopMyVideo start");
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        // Stops when the session reports video started or the capturer is still capturing; returns
        // false when there is no session or nothing to stop.
        if (videoMgr != null && (videoMgr.isVideoStarted() || VideoCapturer.getInstance().isCapturing())) {
            ZMLog.d(TAG, "checkAndStopMyVideo stopMyVideo");
            ret = videoMgr.stopMyVideo(0);
        }
        return ret;
    }

    /**
     * Returns true for status types 5, 7 and 11, and false for any other.
     */
    protected boolean onConfStatusChanged(int status, long lParam, boolean shouldSync) {
        switch (status) {
            case 5:
                if (shouldSync) {
                    syncMyVideoStatus();
                }
                break;
            case 7:
                if (ConfMgr.getInstance().noOneIsSendingVideo()) {
                    this.lastVideoTime = lParam;
                }
                this.lastSendingTime = lParam;
                break;
            case 11:
                this.lastVideoTime = lParam;
                break;
            default:
                return false;
        }

        return true;
    }

    protected boolean onConfEvent(ConfCmdStatus cmdStatus) {
        switch (cmdStatus.getCmdType()) {
            case 17:
                CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
                if (confContext == null) {
                    return true;
                }
                // Marks video suspended only once, and only while someone is still sending; for
                // audio-only meetings it also resets the loudspeaker preference to -1 and
                // refreshes the speaker status.
                if (!isVideoSuspended() && !ConfMgr.getInstance().noOneIsSendingVideo()) {
                    setVideoSuspended(true);
                    if (confContext.isAudioOnlyMeeting()) {
                        AudioSessionMgr audioObj = ConfMgr.getInstance().getAudioObj();
                        if (audioObj != null) {
                            audioObj.setPreferedLoudSpeakerStatus(-1);
                            AudioStatusMgr.getInstance().refreshLoudSpeakerStatus();
                        }
                    }
                }
                // Command 17 is reported as handled even when no conference context exists.
                return true;
            default:
                return false;
        }
    }
}
