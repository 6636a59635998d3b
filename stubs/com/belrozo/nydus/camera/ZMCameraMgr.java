package com.belrozo.nydus.camera;

// Stand-in for the camera engine's camera registry: camera ids "0" (back) and "1" (front) unless set otherwise; no device.
import android.graphics.Point;
import java.util.HashMap;
import java.util.Map;

public final class ZMCameraMgr {
    private ZMCameraMgr() { }
    public static final Map<String, Integer> facings = new HashMap<>();
    public static int sensorOrientation = 90;
    static { facings.put("0", ZMCameraCharacteristic.FACING_BACK); facings.put("1", ZMCameraCharacteristic.FACING_FRONT); }
    public static int getCameraFacing(String camId) { Integer f = facings.get(camId); return f == null ? -1 : f; }
    public static boolean isFrontCamera(String camId) { return getCameraFacing(camId) == ZMCameraCharacteristic.FACING_FRONT; }
    public static boolean isInternalCameraId(String camId) { return facings.containsKey(camId); }
    public static String getFrontCameraId() {
        for (Map.Entry<String, Integer> e : facings.entrySet()) if (e.getValue() == ZMCameraCharacteristic.FACING_FRONT) return e.getKey();
        return null;
    }
    public static String getDefaultCameraId() { String f = getFrontCameraId(); return f != null ? f : facings.isEmpty() ? null : facings.keySet().iterator().next(); }
    /** The capture size the camera delivers for a rotation: 1280x720, swapped when portrait. */
    public static Point getBasePoint(int rotation, int cameraType) { return rotation % 180 == 0 ? new Point(1280, 720) : new Point(720, 1280); }
}
