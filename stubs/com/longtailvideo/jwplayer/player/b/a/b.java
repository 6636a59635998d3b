package com.longtailvideo.jwplayer.player.b.a;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;

/** STAND-IN for the player core's renderer view factory (the player SDK is not served). */
public final class b {
    private b() {
    }

    public static a_2 a(Context context, boolean useTextureView) {
        return useTextureView ? new a_2(new TextureView(context)) : new a_2(new SurfaceView(context));
    }
}
