/*
 * Adapts ConfUISession for subclasses: each incoming UI command goes to onUICommand, each batch of
 * user events goes to handleUserEvents, and an attached activity is stored in mActivity.
 */
package com.belrozo.videobox.conference.context;

import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.context.uisession.ConfUISession;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import java.util.List;
import us.zoom.androidlib.app.ZMActivity;

/** A view session of one ZmUISessionType: UI commands go to onUICommand, user events to handleUserEvents. */
public abstract class BaseUISession extends ConfUISession {
    public BaseUISession(SessionContext sessionContext, ConfInnerMsgNode msgNode) { super(sessionContext, msgNode); }

    protected abstract ZmUISessionType getUISessionType();
    protected abstract <T> boolean onUICommand(ZmConfUICmd<T> cmd);
    /**
     * By default user events are not handled and false is returned, so a subclass that wants them
     * overrides this method.
     */
    protected boolean handleUserEvents(boolean isUpdate, int type, List<UserEventInfo> data) { return false; }

    @Override
    public void onActivityAttached(ZMActivity activity) { attachActivity(activity); }
    /**
     * Stores the activity in the inherited mActivity field; onActivityAttached calls this, and a
     * subclass may also call it directly.
     */
    public void attachActivity(ZMActivity activity) { mActivity = activity; }

    @Override
    public <T> boolean handleUICommand(ZmConfUICmd<T> cmd) { return onUICommand(cmd); }
    @Override
    public boolean onUserEvents(boolean isLargeGroup, int type, List<UserEventInfo> userEvents) {
        return handleUserEvents(isLargeGroup, type, userEvents);
    }
}
