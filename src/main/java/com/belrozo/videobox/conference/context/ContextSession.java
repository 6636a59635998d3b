package com.belrozo.videobox.conference.context;

import android.content.Intent;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.handler.ConfInnerMsgHandler;
import com.belrozo.videobox.conference.model.handler.ConfUIEventHandler;
import us.zoom.androidlib.app.ZMActivity;

/**
 * A UI session of one conference activity: it registers its command and message types on the activity's nodes while it
 * is added, and handles what they deliver. Subclasses override the handlers they need; the defaults consume nothing.
 */
public class ContextSession implements ConfUIEventHandler, ConfInnerMsgHandler {
    protected ZMActivity activity;
    protected SessionContext sessionContext;
    protected ConfInnerMsgNode innerMsgNode;

    public ContextSession(SessionContext sessionContext, ConfInnerMsgNode innerMsgNode) {
        this.sessionContext = sessionContext;
        this.innerMsgNode = innerMsgNode;
    }

    public ZMActivity getActivity() { return activity; }

    public void addSession(ZMActivity activity, ZmContextGroupSessionType groupSessionType) {
        this.activity = activity;
        onActivityAttached(activity);
    }
    public void removeSession(ZMActivity activity) { this.activity = null; }
    public void onActivityAttached(ZMActivity activity) { }

    public void notifyActivityCreate(ZMActivity activity, ZmContextGroupSessionType groupSessionType) { addSession(activity, groupSessionType); }
    public void notifyActivityResume(ZMActivity activity) { }
    public void notifyActivityDestroy(ZMActivity activity) { removeSession(activity); }
    public boolean onActivityResult(ZMActivity activity, int requestCode, int resultCode, Intent data) { return false; }

    protected String getSessionName() { return getTagName(); }
    protected String getTagName() { return getClass().getSimpleName(); }
}
