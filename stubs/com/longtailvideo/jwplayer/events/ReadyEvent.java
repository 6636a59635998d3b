package com.longtailvideo.jwplayer.events;

/** STAND-IN for an event of the video player SDK (the player SDK is not served). */
public final class ReadyEvent {
}
