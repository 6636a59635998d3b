/*
 * Result of a password check, holding a success flag and a need-wait flag that are set once and
 * read back unchanged.
 */
package com.belrozo.videobox.conference.model.event;

public class ConfirmPasswordValidateResult {
    private final boolean success;
    private final boolean needWait;

    /**
     * The two flags are independent, and every combination, including success with need-wait, is
     * accepted.
     */
    public ConfirmPasswordValidateResult(boolean success, boolean needWait) {
        this.success = success;
        this.needWait = needWait;
    }

    public boolean isNeedWait() {
        return needWait;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ZmConfirmPasswordValidateResult{"
                + "success=" + success
                + ", needWait=" + needWait
                + '}';
    }
}
