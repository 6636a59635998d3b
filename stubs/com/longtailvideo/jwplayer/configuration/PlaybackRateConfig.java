package com.longtailvideo.jwplayer.configuration;

/** STAND-IN for the video player SDK's playback-rate choices (the player SDK is not served). */
public final class PlaybackRateConfig {
    private final float[] playbackRates;

    private PlaybackRateConfig(float[] playbackRates) {
        this.playbackRates = playbackRates.clone();
    }

    public float[] getPlaybackRates() {
        return playbackRates.clone();
    }

    public static final class Factory {
        private Factory() {
        }

        public static PlaybackRateConfig createPlaybackRateConfig(float[] playbackRates) {
            return new PlaybackRateConfig(playbackRates);
        }
    }
}
