/*
 * Base for per-type conference sessions that track only whether they are initialised; subclasses
 * supply the log tag. Type 1 starts initialised, and every other type starts uninitialised until
 * initialize runs on the main thread.
 */
package com.belrozo.videobox.confinst.session;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAppUtils;

public abstract class ConfInstSession {

    protected final int mConfinstType;
    /**
     * Written only in the constructor and in the two main-thread methods below.
     */
    protected boolean mIsInitialized;

    protected ConfInstSession(int confinstType) {
        this.mConfinstType = confinstType;

        if (confinstType == 1) {
            // 默认会场已经初始化
            this.mIsInitialized = true;
        }
    }

    /**
     * 获取会场类型
     */
    public int getConfinstType() {
        return mConfinstType;
    }

    /**
     * 初始化
     */
    public void initialize() {
        ZMLog.i(getTag(), "initialize");

        // Both state changes throw before touching the flag when called off the main thread.
        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException(getTag() + "initialize");
        }

        mIsInitialized = true;
    }

    public boolean isInit() {
        return mIsInitialized;
    }

    /**
     * 反初始化
     */
    public void unInitialize() {
        ZMLog.i(getTag(), "unInitialize");

        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException(getTag() + "unInitialize");
        }

        mIsInitialized = false;
    }

    protected abstract String getTag();

}
