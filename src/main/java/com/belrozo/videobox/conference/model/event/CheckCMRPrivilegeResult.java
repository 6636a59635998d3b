/*
 * Holds the outcome of a privilege check: an integer return code and whether starting can happen
 * now, both fixed at construction.
 */
package com.belrozo.videobox.conference.model.event;

public class CheckCMRPrivilegeResult {

    private final int returnCode;
    private final boolean canStartNow;

    public CheckCMRPrivilegeResult(int returnCode, boolean canStartNow) {
        this.returnCode = returnCode;
        this.canStartNow = canStartNow;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isCanStartNow() {
        return canStartNow;
    }

    @Override
    public String toString() {
        // The return code is logged under the label ret rather than its field name.
        return "ZmCheckCMRPrivilegeResult{"
                + "ret=" + returnCode
                + ", canStartNow=" + canStartNow
                + '}';
    }
}
