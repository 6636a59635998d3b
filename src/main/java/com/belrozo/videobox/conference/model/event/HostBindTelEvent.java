/*
 * Describes a bind action between two users, each identified by a numeric handle. One handle is
 * the user who acted, the other the user affected, and a flag says whether the action is a bind.
 */
package com.belrozo.videobox.conference.model.event;

public class HostBindTelEvent {
    private final long handleOperateUser;
    private final long handleBoundUser;
    private final boolean bind;

    /**
     * The order is operating user, then bound user. Both are long, so swapping them compiles
     * silently.
     */
    public HostBindTelEvent(long handleOperateUser,
                            long handleBoundUser, boolean bind) {
        this.handleOperateUser = handleOperateUser;
        this.handleBoundUser = handleBoundUser;
        this.bind = bind;
    }

    public long getHandleBoundUser() {
        return handleBoundUser;
    }

    public long getHandleOperateUser() {
        return handleOperateUser;
    }

    public boolean isBind() {
        return bind;
    }

    @Override
    public String toString() {
        return "ZmHostBindTelEvent{"
                + "handleOperateUser=" + handleOperateUser
                + ", handleBoundUser=" + handleBoundUser
                + ", isBind=" + bind
                + '}';
    }
}
