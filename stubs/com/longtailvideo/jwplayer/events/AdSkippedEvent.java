package com.longtailvideo.jwplayer.events;

/** STAND-IN for an ad event of the video player SDK (the player SDK is not served). */
public final class AdSkippedEvent {
    private final String creativeType;

    public AdSkippedEvent(String creativeType) {
        this.creativeType = creativeType;
    }

    /** MIME type of the ad creative, e.g. "video/mp4", "application/javascript", "vpaid-js". */
    public String getCreativeType() {
        return creativeType;
    }
}
