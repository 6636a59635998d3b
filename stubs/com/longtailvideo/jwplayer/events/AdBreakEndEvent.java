package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdSource;

/** STAND-IN for an ad event of the video player SDK (the player SDK is not served). */
public final class AdBreakEndEvent {
    private final AdSource client;

    public AdBreakEndEvent(AdSource client) {
        this.client = client;
    }

    public AdSource getClient() {
        return client;
    }
}
