/*
 * Shows short on-screen tips during a conference in response to conference commands, inner
 * messages and activity results. addCommands registers the class-wide command and message sets
 * with the session context and message node, and removeCommands takes the same sets off again, so
 * the two calls are meant to be paired around an attached activity. A live-stream start timeout
 * command is turned into a deferred task that looks up the channel name and shows a failure tip. A
 * successful result for request code 1011 shows a vote-submitted tip and dispatches an
 * announcement message.
 */
package com.belrozo.videobox.conference.context.uisession;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.belrozo.videobox.AppSdkMode;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.TipMessageType;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.event.announce.AnnounceTextData;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.TipMessageHelper;

import java.util.HashMap;
import java.util.HashSet;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.data.event.EventAction;
import us.zoom.androidlib.util.EventTaskManager;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

public class TipSession extends ConfUISession {

    private static final String TAG = "ZmTipSession";
    /**
     * Static, so every TipSession instance registers and unregisters the same set objects.
     */
    private static final HashSet<ZmConfInnerMsgType> innerMsgTypes;
    private static final HashSet<ZmConfUICmdType> uiCmdTypes;
    private HashMap<TipMessageType, TipMessageHelper> tipViews = new HashMap<>();

    static {
        innerMsgTypes = new HashSet<>();
        innerMsgTypes.add(ZmConfInnerMsgType.SHOW_MESSAGE_TIP);

        uiCmdTypes = new HashSet<>();
        uiCmdTypes.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);
    }

    public TipSession(@NonNull SessionContext sessionContext,
                      @NonNull ConfInnerMsgNode msgNode) {
        super(sessionContext, msgNode);
    }

    /**
     * Registration runs after the superclass registration. A missing context or node throws in a
     * normal app build or when full logging is on, and is silently skipped in SDK mode without
     * full logging.
     */
    @Override
    public void addCommands(@NonNull ZMActivity activity, @NonNull ZmContextGroupSessionType fragmentType) {
        super.addCommands(activity, fragmentType);
        if (mSessionContext != null) {
            mSessionContext.addConfUICommands(this, uiCmdTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("addConfUICommands");
        }
        if (mConfInnerMsgNode != null) {
            mConfInnerMsgNode.addConfInnerMsgTypes(this, innerMsgTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("addConfInnerMsgTypes");
        }
    }

    @Override
    public <T> boolean handleInnerMsg(@NonNull ZmConfInnerMsg<T> msg) {
        // The activity is concatenated into the format string, so only the message text fills the
        // %s placeholder.
        ZMLog.d(TipSession.class.getName(), "handleInnerMsg cmd=%s mActivity=" + mActivity, msg.toString());
        ZmConfInnerMsgType innerMsgCmd = msg.getMsgType();
        T data = msg.getData();
        // The tip itself is not shown here; the result just reports whether an activity is
        // attached, and no other message type is matched before falling through to the superclass.
        if (innerMsgCmd == ZmConfInnerMsgType.SHOW_MESSAGE_TIP) {
            // handled only while an activity is attached
            return mActivity != null;
        }
        return super.handleInnerMsg(msg);
    }

    @Override
    public <T> boolean handleUICommand(ZmConfUICmd<T> cmd) {
        ZMLog.d(TipSession.class.getName(), "handleUICommand cmd=%s", cmd.toString());
        ZmConfUICmdType type = cmd.getCmdType();
        T data = cmd.getData();
        // The instanceof check also rejects null data, so a status-changed command without a
        // ConfCmdStatus payload goes to the superclass.
        if (type == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED && data instanceof ConfCmdStatus) {
            ConfCmdStatus status = (ConfCmdStatus) data;
            // live stream start timed out
            if (status.getCmd() == 53) {
                // The status value is narrowed to int and used as the live channel index.
                onLiveStreamStartTimeOut((int) status.getValue());
                return true;
            }
        }
        return super.handleUICommand(cmd);
    }

    @Override
    public void removeCommands(@NonNull ZMActivity activity) {
        // The superclass unregisters first, the reverse of addCommands, and the same
        // NullPointerException rule applies when the context or node is missing.
        super.removeCommands(activity);
        if (mSessionContext != null) {
            mSessionContext.removeConfUICommands(this, uiCmdTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("removeConfUICommands");
        }
        if (mConfInnerMsgNode != null) {
            mConfInnerMsgNode.removeConfInnerMsgTypes(this, innerMsgTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("removeConfInnerMsgTypes");
        }
    }

    @Override
    public boolean onActivityResult(ZMActivity activity, int requestCode, int resultCode, Intent data) {
        // Without an attached activity no result is consumed, not even by the superclass.
        if (mActivity == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
            // The icon tip stays for 3000 ms and is keyed by the TIP_VOTE_SUBMITTED type name.
            TipMessageHelper.showIconTip(mActivity, mActivity.getSupportFragmentManager(), TipMessageType.TIP_VOTE_SUBMITTED.name(), -1,
                    R.string.zm_msg_polling_submit_233656, R.drawable.zm_ic_tick, 0, 0, 3000);
            // post a cmd to announce
            ZmConfInnerMsg<AnnounceTextData> innerMsg =
                    new ZmConfInnerMsg<>(ZmConfInnerMsgType.ANNOUNCE_TEXT_IN_UI,
                            new AnnounceTextData(0, R.string.zm_polling_msg_vote_submited));
            // The announcement goes through the ConfContextManager singleton using the activity
            // passed in, not mActivity.
            ConfContextManager.getInstance().dispatchInnerMsg(activity,innerMsg);
            return true;
        }
        return super.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Only the channel index is captured; the conference status and channel name are read when the
     * task runs, not when the timeout arrives.
     */
    private void onLiveStreamStartTimeOut(final int channelIndex) {
        ZMLog.i(TAG, "sinkLiveStreamStartTimeOut");
        if (mActivity == null) {
            return;
        }
        // With no task manager the timeout is dropped and no tip appears.
        EventTaskManager manager = mActivity.getEventTaskManager();
        if (manager != null) {
            manager.pushLater(new EventAction("sinkLiveStreamStartTimeOut") {
                @Override
                public void run(@NonNull IUIElement target) {
                    // pushLater hands the task a UI element; only a ZMActivity target can show the
                    // tip.
                    if (target instanceof ZMActivity) {
                        ZMActivity activity = (ZMActivity) target;
                        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
                        // If the conference status object is gone by the time the task runs,
                        // nothing is shown.
                        if (confStatus == null) {
                            return;
                        }
                        String strChannelName = confStatus.getLiveChannelsName(channelIndex);
                        // A null or empty name becomes "", so the formatted title still builds,
                        // just without a channel name.
                        if (ZmStringUtils.isEmptyOrNull(strChannelName)) {
                            strChannelName = "";
                        }
                        String strTitle = activity.getString(R.string.zm_alert_live_streaming_failed, strChannelName);
                        // show live stream failure tip
                        TipMessageHelper.showTextTip(
                                activity.getSupportFragmentManager(),
                                TipMessageType.TIP_LIVE_STREAM_START_FAIL.name(),
                                null,
                                strTitle,
                                3000);
                    } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                        throw new NullPointerException("ZmTipSession sinkLiveStreamStartTimeOut");
                    }
                }
            });
        }
    }
}
