package com.longtailvideo.jwplayer.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.video.VideoSize;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.a.a.a_2;
import com.longtailvideo.jwplayer.core.a.a.i;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.g.u;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.player.b.b;
import com.longtailvideo.jwplayer.player.h;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * STAND-IN for the video player SDK's player core (the player SDK is not served), over the served
 * ExoPlayer. setup(config) makes the ExoPlayer, the video layout (player.b.b, first commit) with
 * this core as its video output, the ad WebView with its layer switch (g.u, first commit) and the
 * controls with a button over them that steps through the configured playback rates, and loads
 * the playlist; release() removes the listeners registered by then. ExoPlayer's states become
 * READY and COMPLETE events; its video size and first frame go to the layout. There is no ad engine: ad events come only from callers
 * of adEvents().b(...).
 * m() the configuration, e() play, f() pause, a(controls) show or hide the controls, stop().
 */
public final class t implements com.longtailvideo.jwplayer.core.b.a_2, h, Player.Listener {
    private final Context context;
    private final JWPlayerView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final a_2 adEvents = new a_2();
    private final i playerEvents = new i();
    private PlayerConfig config;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private b layout;
    private PlayerControlView controls;
    private TextView rateButton;
    private final List<EventListener> registered = new ArrayList<>();
    private WebView adView;
    private PlaylistItem pending;
    private boolean ready;

    public t(Context context, JWPlayerView view) {
        this.context = context;
        this.view = view;
    }

    public void setup(PlayerConfig config) {
        release();
        this.config = config;
        trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(this);
        layout = new b(context, view, handler, new m(config));
        layout.a(this);
        layout.a();
        layout.b();
        adView = new WebView(context);
        adView.setVisibility(View.GONE);
        view.addView(adView);
        new u(adView, this, adEvents, playerEvents, this);
        if (config.getControls()) {
            controls = new PlayerControlView(context);
            controls.setPlayer(player);
            view.addView(controls);
        }
        PlaybackRateConfig rates = config.getPlaybackRateConfig();
        if (rates != null && rates.getPlaybackRates().length > 0) {
            rateButton = new TextView(context);
            rateButton.setText(player.getPlaybackParameters().speed + "x");
            rateButton.setTextColor(Color.WHITE);
            rateButton.setBackgroundColor(0x99000000);
            rateButton.setPadding(32, 24, 32, 24);
            rateButton.setOnClickListener(v -> nextRate(rates.getPlaybackRates()));
            view.addView(rateButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        List<PlaylistItem> playlist = config.getPlaylist();
        if (playlist.isEmpty() && pending != null) {
            playlist = new ArrayList<>();
            playlist.add(pending);
        }
        List<MediaItem> items = new ArrayList<>();
        for (PlaylistItem item : playlist) {
            items.add(MediaItem.fromUri(Uri.parse(item.getFile())));
        }
        player.setMediaItems(items);
        player.setPlayWhenReady(config.getAutostart());
        player.prepare();
        registered.addAll(adEvents.listeners());
        registered.addAll(playerEvents.listeners());
    }

    /** The rate after the current one among the configured rates, applied to the player. */
    private void nextRate(float[] rates) {
        float current = player.getPlaybackParameters().speed;
        float next = rates[0];
        for (int k = 0; k < rates.length; k++) {
            if (rates[k] == current) {
                next = rates[(k + 1) % rates.length];
                break;
            }
        }
        player.setPlaybackParameters(new PlaybackParameters(next));
        rateButton.setText(next + "x");
    }

    public void load(PlaylistItem item) {
        pending = item;
        if (player != null) {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(item.getFile())));
            player.prepare();
        }
    }

    public PlayerConfig m() {
        return config;
    }

    public SimpleExoPlayer player() {
        return player;
    }

    public b layout() {
        return layout;
    }

    public a_2 adEvents() {
        return adEvents;
    }

    public i playerEvents() {
        return playerEvents;
    }

    public void e() {
        if (player != null) {
            player.play();
        }
    }

    public void f() {
        if (player != null) {
            player.pause();
        }
    }

    public void a(boolean showControls) {
        if (controls != null) {
            if (showControls) {
                controls.show();
            } else {
                controls.hide();
            }
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void a(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void a(int renderer, int state) {
        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(renderer, state == 1));
    }

    @Override
    public int b(int renderer) {
        int previous = trackSelector.getParameters().getRendererDisabled(renderer) ? 1 : 0;
        a(renderer, 1);
        return previous;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && !ready) {
            ready = true;
            playerEvents.b(new ReadyEvent());
        } else if (state == Player.STATE_ENDED) {
            // Unlike the player SDK, which raises a complete event as each playlist item ends and
            // a separate event once the whole playlist ends, this stub hands ExoPlayer every item
            // as one media list, so its CompleteEvent comes only when ExoPlayer reaches
            // STATE_ENDED after the last item.
            playerEvents.b(new CompleteEvent());
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        layout.a(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
        layout.f();
    }

    public void release() {
        if (player != null) {
            layout.a(true);
            view.removeView(adView);
            if (controls != null) {
                view.removeView(controls);
            }
            if (rateButton != null) {
                view.removeView(rateButton);
                rateButton = null;
            }
            adEvents.remove(registered);
            playerEvents.remove(registered);
            registered.clear();
            player.release();
            player = null;
            ready = false;
        }
    }
}
