package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/** STAND-IN for the video player SDK's player configuration (the player SDK is not served). */
public final class PlayerConfig {
    private final List<PlaylistItem> playlist;
    private final boolean autostart;
    private final PlaybackRateConfig playbackRateConfig;
    private final String stretching;
    private final boolean useTextureView;

    private PlayerConfig(Builder builder) {
        playlist = builder.playlist;
        autostart = builder.autostart;
        playbackRateConfig = builder.playbackRateConfig;
        stretching = builder.stretching;
        useTextureView = builder.useTextureView;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    /**
     * Always true in this stub, whose builder has no setting for controls, unlike the SDK's
     * PlayerConfig, where the builder can turn the player controls off.
     */
    public boolean getControls() {
        return true;
    }

    public PlaybackRateConfig getPlaybackRateConfig() {
        return playbackRateConfig;
    }

    /** "uniform" (default), "none", "fill" or "exactfit". */
    public String getStretching() {
        return stretching;
    }

    public boolean useTextureView() {
        return useTextureView;
    }

    public static final class Builder {
        private List<PlaylistItem> playlist = new ArrayList<>();
        private boolean autostart;
        private PlaybackRateConfig playbackRateConfig;
        private String stretching = "uniform";
        private boolean useTextureView;

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public Builder playbackRates(PlaybackRateConfig playbackRateConfig) {
            this.playbackRateConfig = playbackRateConfig;
            return this;
        }

        public Builder stretching(String stretching) {
            this.stretching = stretching;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
