package com.longtailvideo.jwplayer.core.a.a;

import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

import java.util.EventListener;

/**
 * STAND-IN for the player core's ad event registry (the player SDK is not served): a(type,
 * listener) registers, b(event) delivers an event to the listeners of its type. The stand-in has
 * no ad engine, so only a caller of b(...) raises ad events.
 */
public final class a_2 extends Listeners<com.longtailvideo.jwplayer.core.a.b.a_2> {
    public a_2() {
        super(com.longtailvideo.jwplayer.core.a.b.a_2.class);
    }

    public void a(com.longtailvideo.jwplayer.core.a.b.a_2 type, EventListener listener) {
        of(type).add(listener);
    }

    public void b(AdPlayEvent event) {
        for (EventListener l : of(com.longtailvideo.jwplayer.core.a.b.a_2.AD_PLAY)) {
            ((AdvertisingEvents.OnAdPlayListener) l).onAdPlay(event);
        }
    }

    public void b(AdSkippedEvent event) {
        for (EventListener l : of(com.longtailvideo.jwplayer.core.a.b.a_2.AD_SKIPPED)) {
            ((AdvertisingEvents.OnAdSkippedListener) l).onAdSkipped(event);
        }
    }

    public void b(AdCompleteEvent event) {
        for (EventListener l : of(com.longtailvideo.jwplayer.core.a.b.a_2.AD_COMPLETE)) {
            ((AdvertisingEvents.OnAdCompleteListener) l).onAdComplete(event);
        }
    }

    public void b(AdBreakEndEvent event) {
        for (EventListener l : of(com.longtailvideo.jwplayer.core.a.b.a_2.AD_BREAK_END)) {
            ((AdvertisingEvents.OnAdBreakEndListener) l).onAdBreakEnd(event);
        }
    }
}
