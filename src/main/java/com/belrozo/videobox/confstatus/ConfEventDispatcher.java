package com.belrozo.videobox.confstatus;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the conference-status listeners (the host's screens, an SDK embedder) about status changes. */
public class ConfEventDispatcher {
    public interface Listener {
        /** status is the new conference status, or -1 when the conference asks for a refresh without a status. */
        void onConfStatus(int status);
    }
    private static final ConfEventDispatcher INSTANCE = new ConfEventDispatcher();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    public static ConfEventDispatcher getInstance() { return INSTANCE; }
    public void addListener(Listener l) { listeners.addIfAbsent(l); }
    public void removeListener(Listener l) { listeners.remove(l); }
    public void dispatch() { dispatch(-1); }
    public void dispatch(int status) { for (Listener l : listeners) l.onConfStatus(status); }
}
