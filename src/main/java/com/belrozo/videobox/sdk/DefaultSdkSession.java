package com.belrozo.videobox.sdk;

/** The SDK session the default factory opens: open until closed. */
public class DefaultSdkSession implements SdkSession {
    private boolean open = true;
    @Override public boolean isOpen() { return open; }
    @Override public void close() { open = false; }
}
