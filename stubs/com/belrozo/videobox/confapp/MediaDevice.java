package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's camera device record.
public class MediaDevice {
    private final String deviceId, deviceName;
    public MediaDevice(String deviceId, String deviceName) { this.deviceId = deviceId; this.deviceName = deviceName; }
    public String getDeviceId() { return deviceId; }
    public String getDeviceName() { return deviceName; }
}
