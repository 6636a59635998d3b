/*
 * Holds its target through a WeakReference, so the handler does not keep the target alive. It
 * inherits a handleInnerMsg that returns false.
 */
package com.belrozo.videobox.conference.model.handler;

import java.lang.ref.WeakReference;

/** An inner-message handler that holds its target weakly. */
public class ZmConfInnerHandler<T> implements com.belrozo.videobox.conference.model.listener.ConfInnerMsgHandler {
    protected WeakReference<T> mRef;
    public ZmConfInnerHandler(T target) { mRef = new WeakReference<>(target); }
    /**
     * Swaps in a new weak reference. mRef.get() returns null once the target has been collected.
     */
    public void setTarget(T target) { mRef = new WeakReference<>(target); }
}
