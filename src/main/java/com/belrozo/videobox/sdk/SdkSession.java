package com.belrozo.videobox.sdk;

/** An SDK session an embedder opened; it is live until closed. */
public interface SdkSession {
    boolean isOpen();
    void close();
}
