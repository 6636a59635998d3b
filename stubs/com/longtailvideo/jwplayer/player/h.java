package com.longtailvideo.jwplayer.player;

import android.view.Surface;

/**
 * STAND-IN for the player core's video output (the player SDK is not served): a(surface) sets the
 * surface video is drawn on; b(renderer) turns a renderer off and gives its previous state (0 on,
 * 1 off), which a(renderer, state) puts back.
 */
public interface h {
    void a(Surface surface);

    void a(int renderer, int state);

    int b(int renderer);
}
