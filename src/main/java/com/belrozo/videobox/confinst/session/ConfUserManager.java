/*
 * A singleton that reports the current conference by reading the active instance type from
 * ActiveConfInstMgr on every call.
 */
package com.belrozo.videobox.confinst.session;

/** The conference the user is in now (the active instance). */
public class ConfUserManager {
    public static class CurrentConf {
        private final int confInstType;
        CurrentConf(int confInstType) { this.confInstType = confInstType; }
        public int getConfInstType() { return confInstType; }
    }
    private static final ConfUserManager INSTANCE = new ConfUserManager();
    public static ConfUserManager getInstance() { return INSTANCE; }
    /**
     * Builds a new snapshot on each call. For example, after setActiveConfInstType(2) the result
     * reports 2, and a later change does not alter an object already returned.
     */
    public CurrentConf getCurrentConf() { return new CurrentConf(ActiveConfInstMgr.getInstance().getActiveConfInstType()); }
}
