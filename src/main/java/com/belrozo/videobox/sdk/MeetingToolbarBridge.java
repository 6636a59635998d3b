package com.belrozo.videobox.sdk;

/** What the SDK hands an embedder for the meeting toolbar: the embedder's click listener, and a click handed on to it. */
public interface MeetingToolbarBridge {
    void setCallback(ToolbarButtonListener callback);
    ToolbarButtonListener getCallback();
    boolean dispatchButtonClick(int buttonId);
}
