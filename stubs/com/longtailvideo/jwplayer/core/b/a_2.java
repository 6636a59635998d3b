package com.longtailvideo.jwplayer.core.b;

/** STAND-IN for the player core's playback control (the player SDK is not served). */
public interface a_2 {
    void stop();
}
