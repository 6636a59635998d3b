package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;

/** STAND-IN for the player core's holder of the current configuration (the player SDK is not served). */
public final class m {
    public final PlayerConfig a;

    public m(PlayerConfig config) {
        this.a = config;
    }
}
