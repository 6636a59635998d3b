package com.longtailvideo.jwplayer.player.c;

import com.longtailvideo.jwplayer.player.h;

/**
 * STAND-IN for the player core's video-layout interface (the player SDK is not served): a() build,
 * b() let the surface through, c() push the surface, a(h) set the output, e()/d() go to and back
 * from the background, a(true) release, a(w, h, rotation, ratio) video size, f() first frame.
 */
public interface a_2 {
    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void a(h output);

    void a(boolean release);

    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
