package com.belrozo.nydus;

// Stand-in for the camera engine's rotation helper: the capture rotation for a camera and display rotation.
import com.belrozo.nydus.camera.ZMCameraMgr;

public final class NydusUtil {
    private NydusUtil() { }
    public static int getRotation(String camId, int displayRotation) {
        int facing = ZMCameraMgr.getCameraFacing(camId);
        int sensor = ZMCameraMgr.sensorOrientation;
        return facing == 1 ? (sensor + displayRotation) % 360 : (sensor - displayRotation + 360) % 360;
    }
}
