package com.longtailvideo.jwplayer.player.b;

/** STAND-IN for the player core's renderer-surface callback (the player SDK is not served). */
public interface c {
    /** The renderer view's surface is ready. */
    void a();

    /** The renderer view's surface is gone. */
    void b();
}
