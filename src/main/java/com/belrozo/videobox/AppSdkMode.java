package com.belrozo.videobox;

/** Whether the meeting pieces run inside an SDK embedder (true) or the meeting app itself (false). */
public final class AppSdkMode {
    private static boolean sdkMode;
    private AppSdkMode() { }
    public static boolean isSDKMode() { return sdkMode; }
    public static void setSDKMode(boolean mode) { sdkMode = mode; }
}
