package com.belrozo.videobox.common;

import us.zoom.androidlib.data.DeviceModelRank;
import us.zoom.androidlib.utils.ZmDeviceUtils;

/** What the device can handle: the immersive scene needs a medium or high device. */
public final class DeviceCapabilityUtils {
    private DeviceCapabilityUtils() { }
    public static boolean isImmersiveCapable() { return ZmDeviceUtils.getDeviceModelRank() != DeviceModelRank.Low; }
}
