package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;

import java.util.EventListener;

/** STAND-IN for the video player SDK's player listeners (the player SDK is not served). */
public interface VideoPlayerEvents {
    interface OnReadyListener extends EventListener {
        void onReady(ReadyEvent event);
    }

    interface OnCompleteListener extends EventListener {
        void onComplete(CompleteEvent event);
    }
}
