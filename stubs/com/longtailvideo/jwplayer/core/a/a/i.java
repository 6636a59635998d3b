package com.longtailvideo.jwplayer.core.a.a;

import com.longtailvideo.jwplayer.core.a.b.f;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the player core's player event registry (the player SDK is not served): a(type,
 * listener) registers, b(event) delivers an event to the listeners of its type.
 */
public final class i {
    private final Map<f, List<EventListener>> listeners = new EnumMap<>(f.class);

    public void a(f type, EventListener listener) {
        of(type).add(listener);
    }

    public void b(ReadyEvent event) {
        for (EventListener l : of(f.READY)) {
            ((VideoPlayerEvents.OnReadyListener) l).onReady(event);
        }
    }

    public void b(CompleteEvent event) {
        for (EventListener l : of(f.COMPLETE)) {
            ((VideoPlayerEvents.OnCompleteListener) l).onComplete(event);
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

    private List<EventListener> of(f type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        return list;
    }
}
