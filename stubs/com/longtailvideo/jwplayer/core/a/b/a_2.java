package com.longtailvideo.jwplayer.core.a.b;

/** STAND-IN for the player core's ad event types (the player SDK is not served). */
public enum a_2 {
    AD_BREAK_END, AD_COMPLETE, AD_SKIPPED, AD_PLAY
}
