package com.belrozo.nydus;

// Stand-in for the camera engine's capturer: whether it is capturing.
public class VideoCapturer {
    private static final VideoCapturer INSTANCE = new VideoCapturer();
    public boolean capturing;
    public static VideoCapturer getInstance() { return INSTANCE; }
    public boolean isCapturing() { return capturing; }
}
