package com.belrozo.nydus.camera;

// Stand-in for the camera engine's capture source base (an embedder may hand its own to the SDK).
public abstract class AbsCameraCapture {
    public abstract boolean startCapture();
    public abstract void stopCapture();
}
