/*
 * Keeps a map from conference-instance type to instance object and answers lookups for an
 * instance, its status object, its share manager and its annotation session. Type 1 is seeded with
 * ConfMgr at construction and again by reset. Lookups that depend on the active type read it from
 * ActiveConfInstMgr, and onConfCmd and reset write it back. Only getConfInst falls back for
 * unknown types; the other getters return null.
 */
package com.belrozo.videobox.confinst.session;

import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import android.util.SparseArray;

import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.conference.jni.annotation.AnnotationSession;
import com.belrozo.videobox.conference.jni.confinst.ZmBaseConfInst;
import com.belrozo.videobox.conference.jni.confinst.ZmBoMasterConfInst;

import us.zoom.androidlib.util.ZMLog;

public class ConfInstMgr {
    private static final String TAG = "ZmConfInstMgr";
    /**
     * Created lazily under the class lock on the first getInstance call.
     */
    private static ConfInstMgr instance;
    /**
     * Keyed by instance type. A missing key reads as null, which each getter turns into a fallback
     * instance or a null result.
     */
    private SparseArray<ZmBaseConfInst> confInstances = new SparseArray<>();

    private ConfInstMgr() {
        confInstances.put(1, ConfMgr.getInstance());

    }

    public synchronized static ConfInstMgr getInstance() {
        if (instance == null) {
            instance = new ConfInstMgr();
        }

        return instance;
    }


    /**
     * Replaces any instance already stored under the same type.
     */
    public void putConfInst(int confinstType, ZmBaseConfInst confInst) {
        confInstances.put(confinstType, confInst);
    }

    /**
     * 获取会场实例
     *
     * @param confinstType 会场类型
     */
    public ZmBaseConfInst getConfInst(int confinstType) {

        // Never returns null. A stored instance comes first; a missing type 2 falls back to
        // ZmBoMasterConfInst, and any other missing type, for example 5, falls back to ConfMgr.
        ZmBaseConfInst confInst = confInstances.get(confinstType);
        if (confInst != null) {
            return confInst;
        }

        // 默认的会场兼容
        if (confinstType == 2) {
            return ZmBoMasterConfInst.getInstance();
        }

        return ConfMgr.getInstance();
    }

    /**
     * 获取会场状态
     *
     * @param confinstType 会场类型
     */
    public CmmConfStatus getConfStatus(int confinstType) {
        // Unlike getConfInst, there is no fallback here: a type that is not in the map, including
        // 2 before putConfInst, yields null.
        ZmBaseConfInst confInst = confInstances.get(confinstType);
        if (confInst != null) {
            return confInst.getConfStatusObj();
        }
        return null;
    }


    /**
     * 获取当前活动的共享管理MGR
     */
    public ShareSessionMgr getActiveShareObj() {
        // Returns null if the active type was never stored or has been removed by onConfCmd.
        int activeConfinstType = ActiveConfInstMgr.getInstance().getActiveConfInstType();

        ZMLog.d(TAG, "getActiveShareObj activeConfinstType=%d", activeConfinstType);

        ZmBaseConfInst confInst = confInstances.get(activeConfinstType);

        ZMLog.d(TAG, "getActiveShareObj confInst=" + confInst);

        if (confInst != null) {
            return confInst.getShareObj();
        }

        return null;
    }

    /**
     * 根据会场类型获取其对应的共享管理类
     */
    public ShareSessionMgr getShareObj(int confinstType) {
        ZmBaseConfInst confInst = confInstances.get(confinstType);

        ZMLog.d(TAG, "getActiveShareObj confInst=" + confInst);

        if (confInst != null) {
            return confInst.getShareObj();
        }

        return null;
    }


    /**
     * 根据会场类型获取其对应的共享Annotation Session
     *
     * @param confinstType 会场类型
     */
    public synchronized AnnotationSession getAnnotationSession(int confinstType) {
        // Returns null when the type has no stored instance, because getShareObj does no fallback
        // the way getConfInst does.
        ShareSessionMgr shareSessionMgr = getShareObj(confinstType);

        ZMLog.d(TAG, "getActiveShareObj shareSessionMgr=" + shareSessionMgr);

        if (shareSessionMgr == null) {
            return null;
        }
        return shareSessionMgr.getAnnotationSession();
    }

    /**
     * A conference command for the instances: leave-complete (cmd 1) while a breakout master is active ends only that
     * instance, so the main conference becomes active again and the command is consumed.
     */
    public boolean onConfCmd(ConfCmdStatus status) {
        // With active type 2 and cmd 1, entry 2 is removed, type 1 becomes active, and true is
        // returned. With active type 1, the map is left untouched and false is returned.
        if (status.getCmd() == 1 && ActiveConfInstMgr.getInstance().getActiveConfInstType() != 1) {
            confInstances.remove(ActiveConfInstMgr.getInstance().getActiveConfInstType());
            ActiveConfInstMgr.getInstance().setActiveConfInstType(1);
            return true;
        }
        return false;
    }

    /** Session events while a breakout master is active belong to that instance and are consumed here. */
    public boolean onSessionEvent(int statusCode, boolean isSilence, int extendValue) {
        // The arguments are not read; only the active type decides the result.
        return ActiveConfInstMgr.getInstance().getActiveConfInstType() != 1;
    }

    /** After the conference: only the main conference is left, and it is the active one. */
    public void reset() {
        // Clearing drops every stored type, then type 1 is put back so the getters keep returning
        // ConfMgr's objects for it.
        confInstances.clear();
        confInstances.put(1, ConfMgr.getInstance());
        ActiveConfInstMgr.getInstance().setActiveConfInstType(1);
    }
}
