package com.longtailvideo.jwplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.a.b.f;
import com.longtailvideo.jwplayer.core.t;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * STAND-IN for the video player SDK's player view (the player SDK is not served): the public calls
 * the course screen makes, handed to the stand-in core (core.t) over ExoPlayer. Going to the
 * background (onStop) swaps the video to a placeholder surface; onResume brings it back.
 */
public class JWPlayerView extends FrameLayout {
    private final t core;
    private boolean fullscreen;

    public JWPlayerView(Context context) {
        this(context, null);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        core = new t(context, this);
    }

    t core() {
        return core;
    }

    public void setup(PlayerConfig config) {
        core.setup(config);
    }

    public void load(PlaylistItem item) {
        core.load(item);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        core.playerEvents().a(f.COMPLETE, listener);
    }

    public void pause() {
        core.f();
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    /**
     * allowRotation is ignored in this stub, which only sets or clears the window's fullscreen
     * flag; the SDK's view also uses that argument to let the device rotate in fullscreen.
     */
    public void setFullscreen(boolean state, boolean allowRotation) {
        fullscreen = state;
        Activity activity = activity();
        if (activity != null) {
            if (state) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void onStart() {
    }

    public void onResume() {
        if (core.layout() != null) {
            core.layout().d();
        }
    }

    public void onPause() {
        core.f();
    }

    public void onStop() {
        if (core.layout() != null) {
            core.layout().e();
        }
    }

    public void onDestroy() {
        core.release();
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
