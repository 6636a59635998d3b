/*
 * Holds two flags, verifySucc and isGuest, set once by the constructor and read back unchanged.
 */
package com.belrozo.videobox.conference.model.event;

public class MyGuestRoleResult {
    private final boolean verifySucc;
    private final boolean isGuest;

    /**
     * isGuest is stored independently of verifySucc, so it is still returned when verification
     * failed.
     */
    public MyGuestRoleResult(boolean verifySucc, boolean isGuest) {
        this.verifySucc = verifySucc;
        this.isGuest = isGuest;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isVerifySucc() {
        return verifySucc;
    }

    @Override
    public String toString() {
        return "ZmMyGuestRoleResult{"
                + "verifySucc=" + verifySucc
                + ", isGuest=" + isGuest
                + '}';
    }
}
