package com.belrozo.nydus.camera;

// Stand-in for the camera engine's camera facing constants.
public final class ZMCameraCharacteristic {
    private ZMCameraCharacteristic() { }
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
}
