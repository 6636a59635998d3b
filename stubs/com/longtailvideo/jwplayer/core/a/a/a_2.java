package com.longtailvideo.jwplayer.core.a.a;

import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the player core's ad event registry (the player SDK is not served): a(type,
 * listener) registers, b(event) delivers an event to the listeners of its type. The stand-in has
 * no ad engine, so only a caller of b(...) raises ad events.
 */
public final class a_2 {
    private final Map<com.longtailvideo.jwplayer.core.a.b.a_2, List<EventListener>> listeners =
            new EnumMap<>(com.longtailvideo.jwplayer.core.a.b.a_2.class);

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

    /** Every listener registered, of any type. */
    public List<EventListener> listeners() {
        List<EventListener> all = new ArrayList<>();
        for (List<EventListener> list : listeners.values()) {
            all.addAll(list);
        }
        return all;
    }

    /** Removes the given listeners from every type. */
    public void remove(Collection<EventListener> gone) {
        for (List<EventListener> list : listeners.values()) {
            list.removeAll(gone);
        }
    }

    private List<EventListener> of(com.longtailvideo.jwplayer.core.a.b.a_2 type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        return list;
    }
}
