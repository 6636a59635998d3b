package com.longtailvideo.jwplayer.media.ads;

/** STAND-IN for the video player SDK's ad clients (the player SDK is not served). */
public enum AdSource {
    VAST, IMA
}
