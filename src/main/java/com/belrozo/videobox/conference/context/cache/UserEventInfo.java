/*
 * Holds one user event as an immutable user ID, uuid and flag, equal to another only when all
 * three fields match.
 */
package com.belrozo.videobox.conference.context.cache;

import java.util.Objects;

public class UserEventInfo {

    private final long userId;
    private final long uuid;
    private final int flag;

    public UserEventInfo(long userId, long uuid, int flag) {
        this.userId = userId;
        this.uuid = uuid;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public long getUserId() {
        return userId;
    }

    public long getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class comparison means an instance of a subclass is never equal to a
        // UserEventInfo.
        if (null == obj || UserEventInfo.class != obj.getClass()) {
            return false;
        }
        UserEventInfo that = (UserEventInfo) obj;
        return userId == that.userId && uuid == that.uuid && flag == that.flag;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal records hash alike.
        return Objects.hash(userId, uuid, flag);
    }

    @Override
    public String toString() {
        return "ZmConfUserEventInfo{" +
                "userId=" + userId +
                ", uuid=" + uuid +
                ", flag=" + flag +
                '}';
    }
}
