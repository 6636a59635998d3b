/*
 * Sits between the base session and its subclasses and ties command registration to attach and
 * detach. On attach, the base stores the activity and runs onActivityAttached, and only then are
 * commands added. On detach, commands are removed while the activity is still set, and then the
 * base clears it. The constructor keeps its own m-prefixed copies of the context and node that the
 * base class also stores.
 */
package com.belrozo.videobox.conference.context.uisession;

import com.belrozo.videobox.conference.context.ContextSession;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import us.zoom.androidlib.app.ZMActivity;

/** A session whose subclasses use the m-prefixed names and register their types in addCommands/removeCommands. */
public class ConfUISession extends ContextSession {
    /**
     * The default addCommands sets this and removeCommands clears it, so it is separate from the
     * base class's activity field.
     */
    protected ZMActivity mActivity;
    protected SessionContext mSessionContext;
    protected ConfInnerMsgNode mConfInnerMsgNode;

    public ConfUISession(SessionContext sessionContext, ConfInnerMsgNode msgNode) {
        super(sessionContext, msgNode);
        mSessionContext = sessionContext;
        mConfInnerMsgNode = msgNode;
    }

    @Override
    public void addSession(ZMActivity activity, ZmContextGroupSessionType groupSessionType) {
        // Calling the base first means onActivityAttached has run before any command is
        // registered.
        super.addSession(activity, groupSessionType);
        addCommands(activity, groupSessionType);
    }
    @Override
    public void removeSession(ZMActivity activity) {
        // Commands go first, while the activity is still attached. The base then clears it.
        removeCommands(activity);
        super.removeSession(activity);
    }
    public void addCommands(ZMActivity activity, ZmContextGroupSessionType groupSessionType) { mActivity = activity; }
    public void removeCommands(ZMActivity activity) { mActivity = null; }
}
