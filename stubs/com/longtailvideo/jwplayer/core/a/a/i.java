package com.longtailvideo.jwplayer.core.a.a;

import com.longtailvideo.jwplayer.core.a.b.f;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import java.util.EventListener;

/**
 * STAND-IN for the player core's player event registry (the player SDK is not served): a(type,
 * listener) registers, b(event) delivers an event to the listeners of its type.
 */
public final class i extends Listeners<f> {
    public i() {
        super(f.class);
    }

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
}
