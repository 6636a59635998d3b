/*
 * Passes each engine conference message to every registered listener and reports whether any of
 * them handled it.
 */
package com.belrozo.videobox.conference.context;

import com.belrozo.videobox.conference.model.ConfNativeMsgListener;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the engine's conference messages to the non-UI listeners (an SDK embedder, services) before the UI gets them. */
public class ConfContextDispatcher implements ConfNativeMsgListener {
    private static final ConfContextDispatcher INSTANCE = new ConfContextDispatcher();
    private final CopyOnWriteArrayList<ConfNativeMsgListener> listeners = new CopyOnWriteArrayList<>();
    public static ConfContextDispatcher getInstance() { return INSTANCE; }
    /**
     * addIfAbsent keeps a listener from being registered twice; the copy-on-write list lets
     * listeners come and go during a dispatch.
     */
    public void addListener(ConfNativeMsgListener l) { listeners.addIfAbsent(l); }
    public void removeListener(ConfNativeMsgListener l) { listeners.remove(l); }

    @Override
    public <T> boolean onConfNativeMsg(ConfNativeMsg<T> msg) {
        boolean handled = false;
        // The |= operator calls every listener even after one has handled the message.
        for (ConfNativeMsgListener l : listeners) handled |= l.onConfNativeMsg(msg);
        return handled;
    }
}
