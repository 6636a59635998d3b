/*
 * Answers camera and orientation questions for the conference video session and applies background
 * and mirror settings. Camera choice flows from getActiveCameraId to getDefaultCameraToUse, which
 * checks the session's default device against its camera list before falling back to ZMCameraMgr's
 * default id. The facing and rotation helpers build on the chosen id. Display rotation is inverted
 * into a video degree and handed to NydusUtil with the camera id. The only shared state is a
 * lazily filled display size cache.
 */
package com.belrozo.videobox.confui;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.belrozo.nydus.NydusUtil;
import com.belrozo.nydus.camera.ZMCameraCharacteristic;
import com.belrozo.nydus.camera.ZMCameraMgr;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.MediaDevice;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.meeting.vb.ZmEraseBackgroundMgr;
import com.belrozo.videobox.confapp.meeting.vb.ZmVirtualBackgroundMgr;
import com.belrozo.videobox.util.PreferenceUtil;
import com.belrozo.videobox.util.ZMPolicyDataHelper;
import com.belrozo.videobox.view.video.VideoRenderer;

import java.util.List;

import us.zoom.androidlib.data.DeviceModelRank;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmDeviceUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.utils.ZmUIUtils;

import us.belrozo.mdm.MdmPolicy;

public class VideoUtils {

    private static final String LOG_TAG = "ZmVideoUtils";
    /**
     * Zero means not yet computed; getCachedDisplayMaxSize fills it once, and the value stays for
     * the life of the process.
     */
    private static int cachedDisplayMaxSize;
    private static final String ORIENTATION_HORIZONTAL = "h";
    private static final String ORIENTATION_VERTICAL = "v";

    //return the number of cameras
    public static int getCameraCount() {
        VideoSessionMgr videoSessionMgr = ConfMgr.getInstance().getVideoObj();
        if (videoSessionMgr == null) {
            return 0;
        }
        return videoSessionMgr.getNumberOfCameras();
    }

    //return current using camera id
    public static String getActiveCameraId(boolean isMy) {
        VideoSessionMgr videoSessionMgr = ConfMgr.getInstance().getVideoObj();
        if (videoSessionMgr != null) {
            String camId;
            // The session's default device is used only for the local user, or while video,
            // preview or sticker camera use is active; otherwise, or when that id is empty,
            // getDefaultCamera decides. Without a session object the front camera id is returned.
            if (isMy
                    || videoSessionMgr.isVideoStarted()
                    || videoSessionMgr.isPreviewing()
                    || StickerUtils.isCameraInUse()) {
                camId = videoSessionMgr.getDefaultDevice();
            } else {
                camId = null;
            }
            if (ZmStringUtils.isEmptyOrNull(camId)) {
                camId = getDefaultCamera();
            }
            return camId;
        }
        return ZMCameraMgr.getFrontCameraId();
    }

    // get default camera
    public static String getDefaultCamera() {
        return getDefaultCameraToUse(false);
    }

    public static int getCachedDisplayMaxSize() {
        // A zero display dimension stores -99999, otherwise the negated double of the larger side,
        // e.g. 1080x2400 gives -4800; neither result is 0, so later calls return the cached value
        // without reading the display again.
        if (cachedDisplayMaxSize == 0) {
            int displayWidth = ZmUIUtils.getDisplayWidth(VideoBoxApplication.getNonNullInstance());
            int displayHeight = ZmUIUtils.getDisplayHeight(VideoBoxApplication.getNonNullInstance());
            if (displayWidth == 0 || displayHeight == 0) {
                cachedDisplayMaxSize = -99999;
            } else {
                cachedDisplayMaxSize = 0 - 2 * Math.max(displayWidth, displayHeight);
            }
        }
        return cachedDisplayMaxSize;
    }

    public static void refreshVirtualBackground() {
        // Passes a zero callback handle to applyBackgroundOnRender.
        applyBackgroundOnRender(0L);
    }

    // get default camera to use
    public static String getDefaultCameraToUse(boolean force) {
        VideoSessionMgr mgr = ConfMgr.getInstance().getVideoObj();
        if (mgr == null) {
            return null;
        }
        // The launch reason stays 0 when there is no conference context.
        int reason = 0;
        CmmConfContext mConfContext = ConfMgr.getInstance().getConfContext();
        if (mConfContext != null) {
            reason = mConfContext.getLaunchReason();
        }
        String camId = null;
        // For forced calls and launch reasons 5, 6, 10, 11 and 12 the session's default device is
        // kept as is; for any other reason it is kept only when ZMCameraMgr does not report it as
        // an internal camera.
        if (force || reason == 6 || reason == 5 || reason == 10
                || reason == 11 || reason == 12) {
            camId = mgr.getDefaultDevice();
            if (!ZmStringUtils.isEmptyOrNull(camId)) {
                ZMLog.d(LOG_TAG, "getDefaultCameraToUse, failover, camId=%s", camId);
            }
        } else {
            camId = mgr.getDefaultDevice();
            if (!ZMCameraMgr.isInternalCameraId(camId)) {
                ZMLog.d(LOG_TAG, "getDefaultCameraToUse, last used camera is not internal camera, camId=%s",
                        camId);
            } else {
                camId = null;
            }
        }
        // A kept id must also match the device id of an entry in the session's camera list, and a
        // null or empty list discards it; a discarded or empty id falls back to
        // ZMCameraMgr.getDefaultCameraId().
        if (!ZmStringUtils.isEmptyOrNull(camId)) {
            List<MediaDevice> camList = mgr.getCamList();
            if (camList != null && camList.size() > 0) {
                boolean isCamAvailable = false;
                for (int i = 0, size = camList.size(); i < size; ++i) {
                    MediaDevice mediaDevice = camList.get(i);
                    if (mediaDevice != null && camId.equals(mediaDevice.getDeviceId())) {
                        isCamAvailable = true;
                        break;
                    }
                }
                if (!isCamAvailable) {
                    camId = null;
                }
            } else {
                camId = null;
            }
        }
        return !ZmStringUtils.isEmptyOrNull(camId) ? camId : ZMCameraMgr.getDefaultCameraId();
    }

    //return current using camera's facing, ZMCameraCharacteristic.FACING_FRONT if no camera is found
    public static int getCameraFacing(boolean isMy) {
        String camId = getActiveCameraId(isMy);
        if (ZmStringUtils.isEmptyOrNull(camId)) {
            return ZMCameraCharacteristic.FACING_FRONT;
        }
        return ZMCameraMgr.getCameraFacing(camId);
    }

    public static int getVideoRotation(Context context, boolean isMy) {
        // A null context yields 0 before any camera lookup.
        if (context == null) {
            return 0;
        }
        String camId = getActiveCameraId(isMy);
        return getCurrentMyVideoRotation(context, camId);
    }

    public static String getVideoOrientation() {
        int rotation = getVideoRotation(VideoBoxApplication.getNonNullInstance(), true);
        // Rotation 0 or 180 maps to "h"; 90, 270 and any other value map to "v".
        return rotation == 0 || rotation == 180 ? ORIENTATION_HORIZONTAL : ORIENTATION_VERTICAL;
    }

    /**
     * Returns 0 for a null context or an empty camera id; otherwise reads the default display's
     * rotation, turns it into a degree and lets NydusUtil.getRotation combine it with the camera.
     */
    public static int getCurrentMyVideoRotation(Context context, String camId) {
        if (context == null) {
            return 0;
        }
        if (ZmStringUtils.isEmptyOrNull(camId)) {
            return 0;
        }
        ZMLog.d(LOG_TAG, "getCurrentMyVideoRotation: thread=%s", Thread.currentThread().getName());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degree = 0;

        // display rotation is the inverse of the video rotation
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            // ROTATION_90 maps to 270 and ROTATION_270 to 90, while 0 and 180 map to themselves;
            // an unknown value keeps degree 0.
            case Surface.ROTATION_90:
                degree = 270;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 90;
                break;
        }
        return NydusUtil.getRotation(camId, degree);
    }

    /**
     * Mirrors only a non-null front camera id, and then only when the virtual background manager
     * does not require mirroring to be disabled.
     */
    public static boolean shouldMirrorCamera(String camId) {
        if (camId == null) {
            return false;
        }
        //should mirror front camera default
        if (!ZMCameraMgr.isFrontCamera(camId)) {
            return false;
        }

        return !ZmVirtualBackgroundMgr.getInstance().needDisableMirrorBecauseOfVB();
    }

    /**
     * Takes the rotation from the caller instead of reading the display, and passes the active
     * camera id to NydusUtil.
     */
    public static int getCameraRotation(boolean isMy, int videoRotation) {
        String camId = getActiveCameraId(isMy);
        return NydusUtil.getRotation(camId, videoRotation);
    }

    public static float getFrameRateByDevice(VideoRenderer.Type videoType) {
        // The frame rate comes from the device model rank: 25 for High, 20 for Medium and 15 for
        // any other rank.
        DeviceModelRank rank = ZmDeviceUtils.getDeviceModelRank();

        switch (rank) {
            case High:
                return 25.0f;

            case Medium:
                return 20.0f;

            default:
                return 15.0f;
        }
    }

    public static void applyBackgroundOnRender(long callbackHandle) {

        // When the erase-background manager's checkApplyEB returns true the virtual background
        // step is skipped; otherwise the handle goes to the virtual background manager.
        if (ZmEraseBackgroundMgr.getInstance().checkApplyEB()) {
            return;
        }

        ZmVirtualBackgroundMgr.getInstance().checkApplyVBOnRender(callbackHandle);
    }

    public static boolean applyMirrorEffect(String camId) {
        boolean forbidMirror = MdmPolicy.isMirrorEnabled();
        boolean isMyVideoMirrorInVC;
        // When a mirror policy is present its MdmPolicy.isMirrorEnabled() value decides the
        // result; without one the result follows shouldMirrorCamera.
        isMyVideoMirrorInVC = !MdmPolicy.hasMirrorPolicy() ? shouldMirrorCamera(camId) : forbidMirror;

        // The SDK_MIRROREFFECT_DISABLE preference, read with a default of false, overrides both
        // sources and forces false.
        if (PreferenceUtil.readBooleanValue("SDK_MIRROREFFECT_DISABLE", false)) {
            isMyVideoMirrorInVC = false;
        }


        // Policy key 76 is written only when the final value differs from
        // MdmPolicy.isMirrorEnabled(), e.g. a policy that enables mirroring combined with the
        // disabling preference stores false.
        if ((forbidMirror != isMyVideoMirrorInVC)) {
            ZMPolicyDataHelper.getInstance().setBoolean(76, isMyVideoMirrorInVC);
        }

        return isMyVideoMirrorInVC;
    }

    /**
     * Maps 0, 90, 180 and 270 to indices 0 to 3; any other value, such as 360 or a negative
     * degree, maps to 0.
     */
    public static int toRotationIndex(int rotationDegrees) {
        int index = 0;
        switch (rotationDegrees) {
            case 0:
                index = 0;
                break;
            case 90:
                index = 1;
                break;
            case 180:
                index = 2;
                break;
            case 270:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Inverse of toRotationIndex for indices 0 to 3; any other index gives 0 degrees, so a round
     * trip holds only for the four right angles.
     */
    public static int toRotationDegrees(int index) {
        int rotationDegrees = 0;
        switch (index) {
            case 0:
                rotationDegrees = 0;
                break;
            case 1:
                rotationDegrees = 90;
                break;
            case 2:
                rotationDegrees = 180;
                break;
            case 3:
                rotationDegrees = 270;
                break;
        }
        return rotationDegrees;
    }
}
