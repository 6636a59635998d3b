package com.longtailvideo.jwplayer.player.b.a;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.longtailvideo.jwplayer.player.b.c;

/**
 * STAND-IN for the player core's renderer view (the player SDK is not served): a SurfaceView or a
 * TextureView, its Surface (a()), the view (b()) and the callback told when the surface comes and
 * goes (a(c)).
 */
public final class a_2 {
    private final View view;
    private Surface surface;
    private c callback;

    a_2(SurfaceView surfaceView) {
        view = surfaceView;
        surface = surfaceView.getHolder().getSurface();
        if (surface == null) {
            // A host that gives no window surface (an offscreen run): draw into a texture.
            surface = new Surface(new SurfaceTexture(0));
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                if (callback != null) {
                    callback.a();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (callback != null) {
                    callback.b();
                }
            }
        });
    }

    a_2(TextureView textureView) {
        view = textureView;
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (callback != null) {
                    callback.a();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (callback != null) {
                    callback.b();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /** Null for a TextureView whose texture is not available yet. */
    public Surface a() {
        return surface;
    }

    public View b() {
        return view;
    }

    public void a(c callback) {
        this.callback = callback;
    }
}
