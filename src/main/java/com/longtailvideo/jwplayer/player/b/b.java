/*
 * Adds a way to park the video output on a DummySurface while the renderer and its layout are torn
 * down, and to restore it later. e() stores the value e.b(0) returns in j, sets i and releases the
 * renderer; d() acts only while i is set, passing j back through e.a(0, j), rebuilding the layout
 * if needed, then resetting j to -1 and i to false.
 */
package com.longtailvideo.jwplayer.player.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.video.DummySurface;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.m;

public final class b extends a_2 {


    public b(Context context, JWPlayerView playerView, Handler handler, m config) {
        super(context, playerView, handler, config);
    }

    @Override
    public final void d() {
        if (i) {
            if (e != null)
                e.a(0, j);
            if (g == null)
                b(d.a.useTextureView());

            j = -1;
            i = false;
        }
    }

    // Sustituye la superficie por una DummySurface y libera el renderizador
    @Override
    public final void e() {
        if (e != null) {
            i = true;
            j = e.b(0);
            e.a(DummySurface.newInstanceV17(a, false));
            releaseRenderer();
        }
    }

    private void releaseRenderer() {
        if (g != null) {
            g.a(null);
            g.a().release();
            h.removeView(g.b());
            g = null;
        }
        // Removing the layout from the player view is a view change, so off the main thread it is
        // posted to the handler.
        boolean updateFromMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (updateFromMainThread) {
            removeLayout();
        } else {
            c.post(() -> removeLayout());
        }
    }

    private void removeLayout() {
        if (h != null) {
            b_3.removeView(h);
        }
    }

    @Override
    public final void a(boolean release) {
        if(release)
            releaseRenderer();
    }
}
