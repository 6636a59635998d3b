/*
 * Carries out init and uninit requests for a pair of conference-instance type and session type.
 * Session requests resolve the instance through ConfInstMgr and ask it for the session. Sink
 * requests map the two types to fixed singleton callbacks and share sinks. In either case, the
 * session's initialize or unInitialize then runs, and both of those require the main thread. A
 * pair that resolves to no session throws after logging, so callers must pass pairs that resolve.
 */
package com.belrozo.videobox.confinst.session;

import com.belrozo.videobox.conference.jni.ZmConfBoMasterCallback;
import com.belrozo.videobox.conference.jni.ZmConfDefaultCallback;
import com.belrozo.videobox.conference.jni.confinst.ZmBaseConfInst;
import com.belrozo.videobox.conference.jni.share.ZmBoMasterShareSink;
import com.belrozo.videobox.conference.jni.share.ZmDefaultShareSink;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAppUtils;

public class ConfInstStateMgr implements ConfInstStateListener {

    private static final String TAG = "ZmConfInstStateMgr";
    private static ConfInstStateMgr instance;

    private ConfInstStateMgr() {

    }

    public synchronized static ConfInstStateMgr getInstance() {
        if (instance == null) {
            instance = new ConfInstStateMgr();
        }

        return instance;
    }

    @Override
    public void initConfInstSession(int confinstType, int confInstSessionType) {
        // getConfInst never returns null, so an unknown type resolves to ConfMgr, and the error
        // appears only if that instance has no session of the requested type.
        ZmBaseConfInst confInst = ConfInstMgr.getInstance().getConfInst(confinstType);

        ConfInstSession confInstSession = confInst.getConfInstSession(confInstSessionType);
        if (confInstSession == null) {
            ZMLog.e(TAG, "initConfInstSession fail confinstType =%d"
                            + " confInstSessionType=%d",
                    confinstType, confInstSessionType);
            // A missing session becomes an exception after logging, so initialisation never skips
            // silently.
            throw new IllegalThreadStateException(Thread.currentThread().getName() + "confInstSession is null");
        }

        confInstSession.initialize();

        ZMLog.d(TAG, "initConfInstSession success confinstType =%d"
                        + " confInstSessionType=%d",
                confinstType, confInstSessionType);

    }

    @Override
    public void initConfInstSink(int confinstType, int confInstSessionType) {
        ZMLog.d(TAG, "initConfInstSink confinstType =%d"
                        + " confInstSessionType=%d",
                confinstType, confInstSessionType);

        // getConfInstSink throws on its own for an unknown instance type with session type 0 or 3,
        // so this null check only catches other session types.
        ConfInstSession confInstContext = getConfInstSink(confinstType, confInstSessionType);

        if (confInstContext == null) {
            ZMLog.e(TAG, "initConfInstSink fail confinstType =%d"
                            + " confInstSessionType=%d",
                    confinstType, confInstSessionType);

            throw new IllegalThreadStateException(Thread.currentThread().getName() + "confInstContext is null");
        }

        confInstContext.initialize();
    }

    @Override
    public void unInitConfInstSession(int confinstType, int confInstSessionType) {
        // Resolves the instance the same way as initConfInstSession, with the same fallback to
        // ConfMgr.
        ZmBaseConfInst confInst = ConfInstMgr.getInstance().getConfInst(confinstType);

        ConfInstSession confInstSession = confInst.getConfInstSession(confInstSessionType);
        if (confInstSession == null) {
            ZMLog.e(TAG, "unInitConfInstSession fail confinstType =%d"
                            + " confInstSessionType=%d",
                    confinstType, confInstSessionType);

            throw new IllegalThreadStateException(Thread.currentThread().getName() + "confInstSession is null");
        }

        confInstSession.unInitialize();

        ZMLog.d(TAG, "unInitConfInstSession success confinstType =%d"
                        + " confInstSessionType=%d",
                confinstType, confInstSessionType);

    }

    @Override
    public void unInitConfInstSink(int confinstType, int confInstSessionType) {
        ZMLog.d(TAG, "unInitConfInstSink confinstType =%d"
                        + " confInstSessionType=%d",
                confinstType, confInstSessionType);

        // Uses the same sink mapping as initConfInstSink, so an unknown session type ends in the
        // exception below.
        ConfInstSession confInstContext = getConfInstSink(confinstType, confInstSessionType);

        if (confInstContext == null) {
            ZMLog.e(TAG, "unInitConfInstSink fail confinstType =%d"
                            + " confInstSessionType=%d",
                    confinstType, confInstSessionType);

            throw new IllegalThreadStateException(Thread.currentThread().getName() + "confInstContext is null");
        }

        confInstContext.unInitialize();

    }

    /**
     * 获取会场事件接口
     *
     * @param confinstType         会场类型
     * @param confInstSessionType  会场会话类型
     */
    public ConfInstSession getConfInstSink(int confinstType,
                                        int confInstSessionType) {

        // The thread check comes first, so even the null path for unsupported session types
        // requires the main thread.
        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException("ZmConfInstSinkFactory getConfCallback");
        }

        // For example, (1, 0) gives ZmConfDefaultCallback, (2, 3) gives ZmBoMasterShareSink, (3,
        // 0) throws IllegalArgumentException, and (1, 2) returns null.
        if (confInstSessionType == 0) {
            // 会议事件
            if (confinstType == 1) {
                return ZmConfDefaultCallback.getInstance();
            } else if (confinstType == 2) {
                return ZmConfBoMasterCallback.getInstance();
            } else {
                ZMLog.e(TAG, "can not getConfSink confinstType=" + confinstType);
                throw new IllegalArgumentException("getConfSink confinstType=" + confinstType);
            }
        } else if (confInstSessionType == 3) {
            // share事件
            if (confinstType == 1) {
                return ZmDefaultShareSink.getInstance();
            } else if (confinstType == 2) {
                return ZmBoMasterShareSink.getInstance();
            } else {
                ZMLog.e(TAG, "can not getConfSink confinstType=" + confinstType);
                throw new IllegalArgumentException("getShareSink getConfSink=" + confinstType);
            }
        } else {
            return null;
        }
    }
}
