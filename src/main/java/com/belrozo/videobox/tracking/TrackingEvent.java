/*
 * Events are built through Builder, which fixes the id fields and an ordered property map, and
 * they cannot change after build. send() passes the event to the installed Sender at once; with no
 * sender, the event joins a shared, capped outbox guarded by its own lock, and drainOutbox returns
 * the queued events and empties the outbox.
 */
package com.belrozo.videobox.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A usage analytics event: its id (category, source, action, subtype) and its key/value properties. send() hands it to
 * the sender the host installed; until then sent events wait in the outbox (the newest MAX_OUTBOX), which the host
 * drains when it can upload.
 */
public final class TrackingEvent {
    public interface Sender { void send(TrackingEvent event); }
    public static final int MAX_OUTBOX = 500;
    private static final List<TrackingEvent> OUTBOX = new ArrayList<>();
    private static Sender sender;

    private final int category, source, action, subType;
    private final Map<Integer, Object> properties;

    private TrackingEvent(Builder b) {
        category = b.category; source = b.source; action = b.action; subType = b.subType;
        // The builder's map is copied and then wrapped, so later put calls on the builder do not
        // reach a built event, and insertion order is kept.
        properties = Collections.unmodifiableMap(new LinkedHashMap<>(b.properties));
    }

    public int getCategory() { return category; }
    public int getSource() { return source; }
    public int getAction() { return action; }
    public int getSubType() { return subType; }
    public Map<Integer, Object> getProperties() { return properties; }

    public void send() {
        // sender is read once into a local, so the null check and the call use the same value even
        // if setSender runs in between.
        Sender s = sender;
        if (s != null) { s.send(this); return; }
        synchronized (OUTBOX) {
            OUTBOX.add(this);
            // Once the cap is passed, the oldest event is dropped: the 501st queued event evicts
            // the first, leaving 500.
            if (OUTBOX.size() > MAX_OUTBOX) OUTBOX.remove(0);
        }
    }

    public static void setSender(Sender s) { sender = s; }
    /** Takes the waiting events out of the outbox, oldest first. */
    public static List<TrackingEvent> drainOutbox() {
        synchronized (OUTBOX) {
            // Copying and clearing happen under the same lock, so an event queued at the same
            // moment is either returned now or kept for the next drain.
            List<TrackingEvent> out = new ArrayList<>(OUTBOX);
            OUTBOX.clear();
            return out;
        }
    }

    @Override
    public String toString() { return "TrackingEvent{" + category + "," + source + "," + action + "," + subType + " " + properties + '}'; }

    public static final class Builder {
        /**
         * Only subType defaults to -1; category, source and action stay 0 until setEvent is
         * called.
         */
        private int category, source, action, subType = -1;
        private final Map<Integer, Object> properties = new LinkedHashMap<>();
        /**
         * The three-argument form sets subType to -1.
         */
        public Builder setEvent(int category, int source, int action) { return setEvent(category, source, action, -1); }
        public Builder setEvent(int category, int source, int action, int subType) {
            this.category = category; this.source = source; this.action = action; this.subType = subType;
            return this;
        }
        public Builder put(int key, String value) { properties.put(key, value); return this; }
        public Builder put(int key, boolean value) { properties.put(key, value); return this; }
        public Builder put(int key, long value) { properties.put(key, value); return this; }
        public TrackingEvent build() { return new TrackingEvent(this); }
    }
}
