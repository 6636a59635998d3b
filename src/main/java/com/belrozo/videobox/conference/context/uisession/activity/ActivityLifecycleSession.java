/*
 * Relays activity lifecycle notifications from the session base class to the listeners held in its
 * registry. Callers register listeners through getListeners, and each notify method loops over
 * listeners.getAll(). On create the base class is notified before the listeners. On resume and
 * destroy the listeners run first and the base class last.
 */
package com.belrozo.videobox.conference.context.uisession.activity;

import com.belrozo.videobox.conference.context.ContextSession;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.ListenerRegistry;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.listener.ActivityLifecycleListener;

import us.zoom.androidlib.app.ZMActivity;

/**
 * 这个用来管理 ActivityLifecycleListener
 */
public class ActivityLifecycleSession extends ContextSession {

    /**
     * The registry is handed out by getListeners, so listeners are added outside this class and
     * are read here only when a notification arrives.
     */
    protected final ListenerRegistry listeners = new ListenerRegistry();

    public ActivityLifecycleSession(SessionContext sessionContext, ConfInnerMsgNode node) {
        super(sessionContext, node);
    }

    public ListenerRegistry getListeners() {
        return listeners;
    }

    @Override
    public void notifyActivityCreate(ZMActivity activity,
                                     ZmContextGroupSessionType zmContextGroupSessionType) {
        // The base class handles creation before any listener's onActivityCreate runs. Create is
        // the only callback here that passes the activity on to listeners.
        super.notifyActivityCreate(activity, zmContextGroupSessionType);
        for (ActivityLifecycleListener listener : listeners.getAll()) {
            listener.onActivityCreate(activity);
        }
    }

    @Override
    public void notifyActivityResume(ZMActivity activity) {
        // Listeners hear of resume before the base class does, and they receive no activity
        // argument.
        for (ActivityLifecycleListener listener : listeners.getAll()) {
            listener.onActivityResume();
        }
        super.notifyActivityResume(activity);
    }

    @Override
    public void notifyActivityDestroy(ZMActivity activity) {
        // Destroy uses the reverse of create's order: the listeners first, then the base class.
        for (ActivityLifecycleListener listener : listeners.getAll()) {
            listener.onActivityDestroy();
        }
        super.notifyActivityDestroy(activity);
    }

}
