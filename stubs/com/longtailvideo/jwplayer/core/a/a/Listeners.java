package com.longtailvideo.jwplayer.core.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

/** STAND-IN support for the player core's event registries (a_2, i): their listeners, kept by event type. */
abstract class Listeners<K extends Enum<K>> {
    private final Map<K, List<EventListener>> listeners;

    Listeners(Class<K> types) {
        listeners = new EnumMap<>(types);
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

    List<EventListener> of(K type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        return list;
    }
}
