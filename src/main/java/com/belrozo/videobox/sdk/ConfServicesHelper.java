package com.belrozo.videobox.sdk;

/** The conference services the SDK keeps while a meeting runs; release() frees them when it ends. */
public class ConfServicesHelper {
    private static final ConfServicesHelper INSTANCE = new ConfServicesHelper();
    private int releases;
    public static ConfServicesHelper getInstance() { return INSTANCE; }
    public void release() {
        SdkVideoManager.getInstance().destroyAll();
        releases++;
    }
    public int getReleaseCount() { return releases; }
}
