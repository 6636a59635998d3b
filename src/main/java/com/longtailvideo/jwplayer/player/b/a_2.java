/*
 * Builds and drives the on-screen video layout: an AspectRatioFrameLayout holding a renderer view
 * with a black overlay above it, placed beneath the player view's other children. a() arms a
 * one-shot CountDownLatch and builds the layout, and surfaceCallback.a() then waits on that latch,
 * handing the renderer's surface to the output set by a(h) only after b() releases it. The
 * four-argument a() sizes the layout from the video dimensions and the stretching setting, and f()
 * hides the overlay.
 */
package com.longtailvideo.jwplayer.player.b;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.m;
import com.longtailvideo.jwplayer.player.h;

import java.util.concurrent.CountDownLatch;

public class a_2 implements com.longtailvideo.jwplayer.player.c.a_2 {

    protected final Context a;
    protected final JWPlayerView b_3;
    protected final Handler c;
    protected final m d;
    protected AspectRatioFrameLayout h;
    protected com.longtailvideo.jwplayer.player.b.a.a_2 g;

    protected int j = -1;
    protected h e;
    protected boolean i;
    private View blackOverlay;
    /**
     * Recreated with a count of one on every a() call; if a() has never run it is null and the
     * surface callback does nothing, otherwise the callback's thread blocks in await() until b()
     * counts it down.
     */
    CountDownLatch f;
    // Entrega la superficie del renderizador a la salida una vez liberado el latch
    private c surfaceCallback = new c() {
        @Override
        public final void a() {
            try {
                if (a_2.this.f != null) {
                    a_2.this.f.await();
                    if (a_2.this.e != null) {
                        a_2.this.e.a(a_2.this.g.a());
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public final void b() {
            if (a_2.this.e != null) {
                a_2.this.e.a((Surface) null);
            }
        }
    };

    public a_2(Context context, JWPlayerView playerView, Handler handler, m config) {
        this.a = context;
        this.b_3 = playerView;
        this.c = handler;
        this.d = config;
    }

    @Override
    public final void a() {
        this.f = new CountDownLatch(1);
        // Builds only when no renderer exists and i is clear; the subclass sets i while the
        // renderer is released, so a() does not rebuild the layout during that time.
        if (this.g == null && !i) {
            b(d.a.useTextureView());
        }
    }

    @Override
    public final void b() {
        this.f.countDown();
    }

    @Override
    public final void c() {
        com.longtailvideo.jwplayer.player.b.a.a_2 renderer = this.g;
        if (renderer != null) {
            Surface surface = renderer.a();
            // Hands the surface over at once without waiting on the latch, but only while it is
            // still valid.
            if (surface.isValid()) {
                this.e.a(surface);
            }

        }
    }

    @Override
    public final void a(h output) {
        this.e = output;
    }

    @Override
    public void e() {
    }

    @Override
    public void d() {
    }

    @Override
    public void a(boolean release) {
    }

    // Crea el layout en el hilo principal
    protected final void b(final boolean saveToTexture) {
        // View changes must run on the main thread, so from any other thread the build is posted
        // to handler c and h and g stay null until it runs.
        boolean updateFromMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (updateFromMainThread) {
            createLayout(saveToTexture);
        } else {
            c.post(() -> createLayout(saveToTexture));
        }
    }

    private void createLayout(boolean useTextureView) {
        // Every child fills the layout and is centred.
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainLayoutParams.gravity = Gravity.CENTER;

        this.h = new AspectRatioFrameLayout(a);
        h.setLayoutParams(mainLayoutParams);

        this.g = com.longtailvideo.jwplayer.player.b.a.b.a(a, useTextureView);
        g.b().setLayoutParams(mainLayoutParams);
        g.a(surfaceCallback);

        blackOverlay = new View(a);
        blackOverlay.setBackgroundColor(Color.BLACK);
        blackOverlay.setLayoutParams(mainLayoutParams);

        // The overlay is added after the renderer view, so it draws on top and hides the video
        // until f() runs; index 0 keeps the whole layout under the player view's other children.
        h.addView(g.b());
        h.addView(blackOverlay);
        b_3.addView(h, 0);
    }

    @Override
    public final void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Width over height, e.g. 1920x1080 gives about 1.78; a zero height falls back to 1
        // instead of dividing by zero.
        final float ratio = height != 0 ? (float) width / (float) height : 1;
        // uniform and none fit the ratio inside the layout, fill zooms to cover it, exactfit
        // stretches and ignores the ratio, and any other value changes nothing; each change is
        // posted to the handler.
        switch (d.a.getStretching()) {
            case "uniform":
            case "none":
                c.post(() -> {
                    h.setAspectRatio(ratio);
                    h.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                });
                break;
            case "fill":
                c.post(() -> {
                    h.setAspectRatio(ratio);
                    h.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                });
                break;
            case "exactfit":
                c.post(() -> h.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL));
                break;
            default:
                break;
        }
    }

    @Override
    public final void f() {
        c.post(() -> {
            // blackOverlay is null until the layout has been built, so a call before then hides nothing.
            View overlay = blackOverlay;
            if (overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            }
        });
    }
}
