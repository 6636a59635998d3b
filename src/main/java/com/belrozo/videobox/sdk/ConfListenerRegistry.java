/*
 * Keeps one shared list of ConfListener objects and fans conference events out to them: session
 * ready, in-meeting state changes, and join and leave results with their JSON payload and key.
 * Callers register with addListener, and each dispatch method calls every registered listener in
 * turn with the same arguments. Only addListener puts entries in the list, so the casts in the
 * dispatch loops hold.
 */
package com.belrozo.videobox.sdk;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;

public class ConfListenerRegistry {
    private ListenerList listeners = new ListenerList();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built registry to
     * other threads.
     */
    private static volatile ConfListenerRegistry instance;

    private ConfListenerRegistry() {
    }

    public static ConfListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ConfListenerRegistry.class) {
                if (instance == null) {
                    instance = new ConfListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored. Any entry that is this same object, compared by reference rather than
     * equals, is removed before adding, so registering one listener twice still leaves a single
     * entry that is called once per event.
     */
    public void addListener(ConfListener listener) {
        if (listener == null) {
            return;
        }
        IListener[] all = listeners.getAll();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == listener) {
                removeListener((ConfListener) all[i]);
            }
        }
        listeners.add(listener);
    }

    public void removeListener(ConfListener listener) {
        listeners.remove(listener);
    }

    public void dispatchSessionReady() {
        IListener[] all = listeners.getAll();
        if (all != null) {
            for (IListener l : all) {
                ((ConfListener) l).onSessionReady();
            }
        }
    }

    public void dispatchLeaveResult(boolean result, String jsonString, String jsonKey) {
        IListener[] all = listeners.getAll();
        if (all != null) {
            for (IListener l : all) {
                ((ConfListener) l).onLeaveResult(result, jsonString, jsonKey);
            }
        }
    }

    /**
     * Removes every listener, so later dispatches reach no one until listeners are added again.
     */
    public void clearListeners() {
        listeners.clear();
    }

    public void dispatchStateChanged(boolean inMeeting) {
        IListener[] all = listeners.getAll();
        if (all != null) {
            for (IListener l : all) {
                ((ConfListener) l).onStateChanged(inMeeting);
            }
        }
    }

    public void dispatchJoinResult(boolean result, String jsonString, String jsonKey) {
        IListener[] all = listeners.getAll();
        if (all != null) {
            for (IListener l : all) {
                ((ConfListener) l).onJoinResult(result, jsonString, jsonKey);
            }
        }
    }

    public interface ConfListener extends IListener {
        void onSessionReady();

        void onStateChanged(boolean inMeeting);

        void onJoinResult(boolean result, String jsonString, String jsonKey);

        void onLeaveResult(boolean result, String jsonString, String jsonKey);
    }

    /**
     * Gives an empty body for every callback, so a subclass overrides only the events it needs.
     */
    public static class ListenerAdapter implements ConfListener {

        @Override
        public void onSessionReady() {
        }

        @Override
        public void onStateChanged(boolean inMeeting) {

        }

        @Override
        public void onJoinResult(boolean result, String jsonString, String jsonKey) {

        }

        @Override
        public void onLeaveResult(boolean result, String jsonString, String jsonKey) {

        }
    }
}
