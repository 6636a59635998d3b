/*
 * Holds its fragment or view weakly and sends every incoming ZmConfUICmd to a ConfUICommand
 * overload. Subclasses override that overload, which returns false by default.
 */
package com.belrozo.videobox.conference.model.handler;

import com.belrozo.videobox.conference.model.message.ConfUICommand;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import java.lang.ref.WeakReference;

/** A UI-command handler that holds its target (a fragment or view) weakly. */
public class ZmConfUIHandler<T> implements com.belrozo.videobox.conference.model.listener.ConfUIEventHandler {
    protected WeakReference<T> mRef;
    public ZmConfUIHandler(T target) { mRef = new WeakReference<>(target); }
    public void setTarget(T target) { mRef = new WeakReference<>(target); }

    @Override
    public <D> boolean handleUICommand(ZmConfUICmd<D> cmd) { return handleUICommand((ConfUICommand<D>) cmd); }
    public <D> boolean handleUICommand(ConfUICommand<D> cmd) { return false; }
}
