package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;

import java.util.EventListener;

/** STAND-IN for the video player SDK's ad listeners (the player SDK is not served). */
public interface AdvertisingEvents {
    /**
     * Only four listeners here; the SDK also declares others, such as OnAdErrorListener.
     */
    interface OnAdBreakEndListener extends EventListener {
        void onAdBreakEnd(AdBreakEndEvent event);
    }

    interface OnAdCompleteListener extends EventListener {
        void onAdComplete(AdCompleteEvent event);
    }

    interface OnAdPlayListener extends EventListener {
        void onAdPlay(AdPlayEvent event);
    }

    interface OnAdSkippedListener extends EventListener {
        void onAdSkipped(AdSkippedEvent event);
    }
}
