package com.belrozo.videobox.common.process;

import us.zoom.androidlib.app.model.ZmActivityLifecycleMgr;

/** The meeting process's state as the lifecycle manager reports it. */
public class ZmProcessStateImpl implements ZmActivityLifecycleMgr.IProcessState {
    public boolean isAtFront() { return ZmActivityLifecycleMgr.getInstance().isAtFront(); }
}
