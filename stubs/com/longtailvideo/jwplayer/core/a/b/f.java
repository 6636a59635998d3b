package com.longtailvideo.jwplayer.core.a.b;

/** STAND-IN for the player core's player event types (the player SDK is not served). */
public enum f {
    READY, COMPLETE
}
