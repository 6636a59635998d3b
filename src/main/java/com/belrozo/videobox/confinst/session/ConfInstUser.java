/*
 * Immutable pair of a conference-instance type and a user id, where a user id of 0 counts as
 * absent.
 */
package com.belrozo.videobox.confinst.session;

public class ConfInstUser {

    private final int confInstType;
    private final long userId;

    public ConfInstUser(int confInstTyp, long userId) {
        this.confInstType = confInstTyp;
        this.userId = userId;
    }

    public int getConfInstType() {
        return this.confInstType;
    }

    public long getUserId() {
        return this.userId;
    }

    public boolean hasUserId() {
        // Zero is the only value treated as no user; a negative id counts as present.
        return userId != 0;
    }

    @Override
    public String toString() {
        return "ConfInstUser{" +
                "mConfInstTyp=" + confInstType +
                ", mUserId=" + userId +
                '}';
    }

}
