/*
 * Routes conference callbacks from the native layer to the app's status, context and immersive
 * managers. This class is the single listener for controller, user and native-message events. User
 * and session events go first to ConfStatusMgr and then to ConfContextManager. Native messages are
 * switched on their type and payload class, so each type reaches its own managers in a fixed
 * order. In silent mode, command-status messages are dropped unless their command code is in a
 * fixed allow set, and device-status messages are dropped outright.
 */
package com.belrozo.videobox.conf.control;

import android.content.Context;

import com.belrozo.videobox.broadcast.ZmConfBroadCastReceiver;
import com.belrozo.videobox.broadcast.ZmUsbBroadCastReceiver;
import com.belrozo.videobox.common.process.ZmProcessStateImpl;
import com.belrozo.videobox.confstatus.ConfStatusMgr;
import com.belrozo.videobox.confstatus.ImmersiveStatusMgr;
import com.belrozo.videobox.confstatus.VideoStatusMgr;
import com.belrozo.videobox.conference.context.ConfContextDispatcher;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.model.ConfNativeMsgListener;
import com.belrozo.videobox.conference.model.ConfUserEventListener;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.event.ConfirmMeetingInfoResult;
import com.belrozo.videobox.conference.model.event.ConfirmMeetingStatus;
import com.belrozo.videobox.conference.model.event.MyVideoDeviceRunResult;
import com.belrozo.videobox.conference.model.event.VideoLayoutDownloadResult;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.util.NotificationMgr;

import java.util.HashSet;

import us.zoom.androidlib.app.model.ZmActivityLifecycleMgr;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAppUtils;

public class ConfControllerMgr implements ConfControllerListener, ConfUserEventListener, ConfNativeMsgListener {
    private static final String TAG = "ZmConfControllerMgr";

    /**
     * Created when the class loads, so getInstance needs no locking and returns the same object
     * every time; the constructor fills the allow set before any caller can reach it.
     */
    private static ConfControllerMgr instance = new ConfControllerMgr();
    // 静默模式下仍需处理的会议命令
    private final HashSet<Integer> allowedSilentCmds = new HashSet<>();

    private ConfControllerMgr() {
        // Fills the allow set with nine command codes. processConfCmdStatus checks
        // ConfCmdStatus.getCmd() against this set only while silent mode is on, so adding a code
        // here lets that command reach the managers even when silent.
        allowedSilentCmds.add(2);
        allowedSilentCmds.add(0);
        allowedSilentCmds.add(1);

        allowedSilentCmds.add(8);

        allowedSilentCmds.add(43);

        allowedSilentCmds.add(111);
        allowedSilentCmds.add(148);

        allowedSilentCmds.add(149);

        allowedSilentCmds.add(184);

    }

    public static ConfControllerMgr getInstance() {
        return instance;
    }

    /**
     * Gives ConfStatusMgr the event, userId and result but not lParam, then gives
     * ConfContextManager all four values; always returns true once both calls finish.
     */
    @Override
    public boolean onUserEvent(int userEvent, long userId,
                               long lParam, int result) {
        ZMLog.i(TAG, "onUserEvent, eventType=%d, userId=%d, uuid=%d, flag=%d", userEvent, userId, lParam, result);

        // Calls off the main thread are rejected with an exception rather than posted, so the
        // caller must deliver this callback on the main thread.
        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException("onUserEvent is not called from main thread");
        }

        ConfStatusMgr.getInstance().onUserStatusChanged(userEvent, userId, result);
        ConfContextManager.getInstance().onUserEvent(userEvent, userId, lParam, result);

        ZMLog.i(TAG, "onUserEvent end");

        return true;
    }

    /**
     * Follows the same main-thread rule and order as onUserEvent: ConfStatusMgr.onSessionEvent
     * runs first, then ConfContextManager; the result is always true.
     */
    @Override
    public boolean onUserStatusChanged(int confInstType, int eventId, long userId, int status) {
        ZMLog.i(TAG, "onUserStatusChanged, cmd=%d, userId=%d", eventId, userId);

        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException("onUserStatusChanged is not called from main thread");
        }

        ConfStatusMgr.getInstance().onSessionEvent(confInstType, eventId, userId, status);
        ConfContextManager.getInstance().onUserStatusChanged(confInstType, eventId, userId, status);

        ZMLog.i(TAG, "onUserStatusChanged end");

        return true;
    }

    /**
     * 注册事件接收器
     */
    public void registerReceivers(Context context) {
        // The process-state implementation is installed before the conference and USB receivers
        // are registered and NotificationMgr is initialised with the same context. Each call
        // creates new receiver objects, and none of them is stored in this class.
        ZmActivityLifecycleMgr.getInstance().setProcessStateImpl(new ZmProcessStateImpl());

        ZmConfBroadCastReceiver confBroadCastReceiver = new ZmConfBroadCastReceiver();
        confBroadCastReceiver.register(context);

        ZmUsbBroadCastReceiver usbBroadCastReceiver = new ZmUsbBroadCastReceiver();
        usbBroadCastReceiver.register(context);
        NotificationMgr.init(context);
    }


    /**
     * Forwards every conference event unchanged to ConfContextManager with no thread check and
     * reports it as handled.
     */
    @Override
    public boolean onConfEvent(boolean isUserPause, String strArgs,
                               long userId, String strFrom, long sess, String strParam,
                               String requestId, long parseStatus) {
        ConfContextManager.getInstance().onConfEvent(isUserPause, strArgs,
                userId, strFrom, sess, strParam,
                requestId, parseStatus);
        return true;
    }

    @Override
    public <T> boolean onConfNativeMsg(ConfNativeMsg<T> msg) {
        // The message is logged before the thread check, so even a rejected call leaves a log
        // line.
        ZMLog.d(TAG, "onConfNativeMsg, msg=%s", msg.toString());

        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException("onConfNativeMsg is not called from main thread");
        }

        T arg = msg.getData();
        ZmConfNativeMsgType eventType = msg.getMsgType();

        // For the first three types, a payload of the wrong class yields false. For the later
        // typed branches, a wrong payload is skipped and the method still returns true. Three
        // branches return whatever ConfContextManager or ImmersiveStatusMgr reports.
        if (eventType == ZmConfNativeMsgType.CONF_STATUS_CHANGED) {
            if (arg instanceof Integer) {
                return processConfStatus(msg, (Integer) arg);
            }
            return false;
        } else if (eventType == ZmConfNativeMsgType.CONF_CMD_STATUS_CHANGED) {
            if (arg instanceof ConfCmdStatus) {
                return processConfCmdStatus(msg, (ConfCmdStatus) arg);
            }
            return false;
        } else if (eventType == ZmConfNativeMsgType.DEVICE_STATUS_CHANGED) {
            if (arg instanceof ConfCmdStatus) {
                // Device status must carry a ConfCmdStatus payload. In silent mode it is dropped
                // entirely, with no allow set as there is for command status.
                if (ConfSettings.isInSilentMode()) {
                    // do nothing
                    return false;
                }

                ConfContextManager.getInstance().onConfNativeMsg(msg);
                return true;
            }
            return false;
        } else if (eventType == ZmConfNativeMsgType.LAUNCH_CONF_PARAM_READY) {
            // Virtual background is turned off before the context manager receives the launch
            // parameters.
            ConfStatusMgr.getInstance().disableVirtualBackground();
            ConfContextManager.getInstance().onConfNativeMsg(msg);
        } else if (eventType == ZmConfNativeMsgType.PT_ASK_TO_LEAVE) {
            if (arg instanceof Integer) {
                int reason = (Integer) arg;
                ZMLog.i(TAG, "onPTAskToLeave, reason=%d", reason);
                // A reason that the status manager chooses to skip ends here as handled: the
                // context manager is not told and no leave happens.
                if (ConfStatusMgr.getInstance().shouldSkipStatus(reason)) {
                    return true;
                }
                // The context manager receives the message before leaveConfByReason runs.
                ConfContextManager.getInstance().onConfNativeMsg(msg);
                ConfStatusMgr.getInstance().leaveConfByReason(reason);
            }
        } else if (eventType == ZmConfNativeMsgType.JB_CONFIRM_MEETING_INFO) {
            if (arg instanceof ConfirmMeetingInfoResult) {
                // Both meeting-confirmation types mark the status manager for refresh before
                // forwarding, then return the context manager's result.
                ConfStatusMgr.getInstance().setNeedsRefresh(true);
                return ConfContextManager.getInstance().onConfNativeMsg(msg);
            }
        } else if (eventType == ZmConfNativeMsgType.JB_CONFIRM_MEETING_STATUS) {
            if (arg instanceof ConfirmMeetingStatus) {
                ConfStatusMgr.getInstance().setNeedsRefresh(true);
                return ConfContextManager.getInstance().onConfNativeMsg(msg);
            }
        } else if (eventType == ZmConfNativeMsgType.MY_VIDEO_DEVICE_RUN_STARTED) {
            if (arg instanceof MyVideoDeviceRunResult) {
                // The video status manager sees the device-run result before the context manager
                // does.
                VideoStatusMgr.getInstance().onVideoEvent((MyVideoDeviceRunResult) arg);
                return ConfContextManager.getInstance().onConfNativeMsg(msg);
            }
        } else if (eventType == ZmConfNativeMsgType.ON_VIDEO_LAYOUT_DOWNLOAD) {
            if (arg instanceof VideoLayoutDownloadResult) {
                // Layout download results go only to ImmersiveStatusMgr; the context manager never
                // sees them.
                return ImmersiveStatusMgr.getInstance().handleDownloadEvent((VideoLayoutDownloadResult) arg);
            }
        } else {
            // Any other type is forwarded unchanged and counts as handled.
            ConfContextManager.getInstance().onConfNativeMsg(msg);
        }

        return true;
    }


    /**
     * Conference-type events are not handled here, and false is returned for every input.
     */
    @Override
    public boolean onConfTypeEvent(int eventType, int confType) {
        return false;
    }

    // 单独处理会议状态
    private <T> boolean processConfStatus(ConfNativeMsg<T> msg, int status) {
        ZMLog.i(TAG, "start processConfStatus, status=%d", status);
        // The context manager sees the message before ConfStatusMgr.onConfStatusChanged receives
        // the unboxed status; the result is always true.
        ConfContextManager.getInstance().onConfNativeMsg(msg);
        ConfStatusMgr.getInstance().onConfStatusChanged(status);

        ZMLog.i(TAG, "end processConfStatus");
        return true;
    }


    // 单独处理会议命令
    private <T> boolean processConfCmdStatus(ConfNativeMsg<T> msg, ConfCmdStatus confCmdStatus) {
        int cmd = confCmdStatus.getCmd();

        ZMLog.i(TAG, "start processConfCmdStatus isInSilentMode =%b", ConfSettings.isInSilentMode());
        // With silent mode on, command code 8 passes this filter, while 9 returns false before any
        // manager is called. With silent mode off, every code passes.
        if (ConfSettings.isInSilentMode()) {
            if (!allowedSilentCmds.contains(cmd)) {
                // do nothing
                ZMLog.i(TAG, "processConfCmdStatus need not process the cmd=%d", cmd);
                return false;
            }
        }

        // The status manager is updated before immersive handling, so it sees every command that
        // passes the filter, including commands that immersive then consumes.
        ConfStatusMgr.getInstance().onConfEventUpdate(confCmdStatus);

        // 如果immersive 自己处理了，就不需要外层处理了
        if (ImmersiveStatusMgr.getInstance().handleConfCmd(msg, confCmdStatus)) {
            return true;
        }

        // Only when immersive declines does the command reach the dispatcher, then the context
        // manager, then ConfStatusMgr.dispatchConfEvent, in that order.
        ConfContextDispatcher.getInstance().onConfNativeMsg(msg);
        ConfContextManager.getInstance().onConfNativeMsg(msg);
        ConfStatusMgr.getInstance().dispatchConfEvent(confCmdStatus);

        ZMLog.i(TAG, "end processConfCmdStatus");

        return true;
    }
}
