package com.belrozo.videobox.sdk;

/** What the SDK hands an embedder to build the meeting toolbar's content (renderers and sessions). */
public interface MeetingToolbarBridge { }
