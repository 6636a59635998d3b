/*
 * Routes conference dialog requests to dialogs on the attached activity, and keeps at most one
 * tracked dialog per type so that a new request or a state change can dismiss the previous one.
 * Requests arrive as inner messages through handleInnerMsg and as UI commands through
 * handleUICommand. The types handled here are registered in addSession and dropped in
 * removeSession. The alertDialogs and dialogFragments maps from the base session hold the tracked
 * dialogs. Some UI commands push an EventAction onto the activity's event task manager, and that
 * action only shows a dialog when the IUIElement it receives is a ZMActivity.
 */
package com.belrozo.videobox.conference.context.uisession;

import android.content.DialogInterface;

import com.belrozo.videobox.AppSdkMode;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.CustomizeInfo;
import com.belrozo.videobox.confapp.component.ZMConfEnumViewMode;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.conference.context.ContextSession;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.ZmDialogFragmentType;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.event.AlertDialogData;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.message.ZmAlertDialogType;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.dialog.LiveStreamDialog;
import com.belrozo.videobox.dialog.MultiVanityUrlsDialog;
import com.belrozo.videobox.dialog.NdiBroadcastStatusDialog;
import com.belrozo.videobox.dialog.RecordingReminderDialog;
import com.belrozo.videobox.dialog.UnreliableVanityUrlDialog;
import com.belrozo.videobox.dialog.VerifyMeetingInfoDialog;
import com.belrozo.videobox.fragment.RecordControlDialog;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.LanguageInterpretationHelper;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.data.event.EventAction;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

public class ZmConfMainDialogSession extends NormalDialogSession {
    private static final String TAG2 = "ZmConfMainDialogSession";

    public ZmConfMainDialogSession(
            SessionContext sessionContext,
            ConfInnerMsgNode messageNode) {
        super(sessionContext, messageNode);

        // These command and message types are handed to the dispatchers in addSession and removed
        // in removeSession, so both methods must keep using the same sets.
        uiCmdTypes.add(ZmConfUICmdType.JB_CONFIRM_VERIFY_MEETING_INFO);
        uiCmdTypes.add(ZmConfUICmdType.JB_CONFIRM_MULTI_VANITY_URLS);
        uiCmdTypes.add(ZmConfUICmdType.JB_CONFIRM_UNRELIABLE_VANITY_URL);
        uiCmdTypes.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);

        innerMsgTypes.add(ZmConfInnerMsgType.MODE_VIEW_CHANGED);
        innerMsgTypes.add(ZmConfInnerMsgType.SWITCH_TO_OR_OUT_DRIVER_MODE);
    }

    @Override
    public <T> boolean handleInnerMsg(ZmConfInnerMsg<T> msg) {
        ZMLog.d(ZmConfMainDialogSession.class.getName(), "handleInnerMsg cmd=%s mActivity=" + activity, msg.toString());

        ZmConfInnerMsgType type = msg.getType();
        Object obj = msg.getData();
        // A payload that is not AlertDialogData is still reported as handled, so it never reaches
        // the base class.
        if (type == ZmConfInnerMsgType.SHOW_ALERT_DIALOG) {
            if (obj instanceof AlertDialogData) {
                showAlertDialog((AlertDialogData) obj);
            }
            return true;
        } else if (type == ZmConfInnerMsgType.SHOW_DIALOG_FRAGMENT) {
            // With no activity, or one that is not active, this returns false without touching the
            // tracked dialog of that type.
            if (activity != null && activity.isActive()) {
                if (obj instanceof ZmDialogFragmentType) {
                    ZmDialogFragmentType dialogType = (ZmDialogFragmentType) obj;
                    // The previous dialog of the same type is removed from the map before any new
                    // one is made, so the map never holds a stale entry for that type.
                    ZMDialogFragment oldDlg = dialogFragments.remove(dialogType);
                    if (oldDlg != null && oldDlg.isShowing()) {
                        oldDlg.dismiss();
                    }
                    // Each created fragment is stored under its type so the next request of that
                    // type can dismiss it. A dialogType with no branch here only clears the old
                    // one.
                    if (dialogType == ZmDialogFragmentType.RecordControl) {
                        RecordControlDialog recordControlDialog = RecordControlDialog.newInstance(activity.getSupportFragmentManager());
                        dialogFragments.put(dialogType, recordControlDialog);
                    } else if (dialogType == ZmDialogFragmentType.LiveStreamDialog) {
                        LiveStreamDialog liveStreamDialog = LiveStreamDialog.newInstance(activity);
                        dialogFragments.put(dialogType, liveStreamDialog);
                    } else if (dialogType == ZmDialogFragmentType.LanguageInterpretationDialog) {
                        // The language interpretation helper is given the activity directly and
                        // nothing is put in the map, so a later request of this type has no
                        // tracked dialog to dismiss.
                        LanguageInterpretationHelper.show(activity);
                    } else if (dialogType == ZmDialogFragmentType.NDI_BROADCAST_STATUS_CHANGED) {
                        NdiBroadcastStatusDialog ndiBroadcastStatusDialog = NdiBroadcastStatusDialog.newInstance(activity);
                        dialogFragments.put(dialogType, ndiBroadcastStatusDialog);
                    }
                }
                return true;
            }
            return false;
        } else if (type == ZmConfInnerMsgType.MODE_VIEW_CHANGED) {
            // Only the switch to silent view matters here: it drops and dismisses the recording
            // reminder, and every other view mode is just reported as handled.
            if (obj instanceof ZMConfEnumViewMode
                    && obj == ZMConfEnumViewMode.SILENT_VIEW) {
                ZMDialogFragment oldDlg = dialogFragments.remove(ZmDialogFragmentType.RECORDING_REMINDER_DIALOG);
                if (oldDlg != null && oldDlg.isShowing()) {
                    oldDlg.dismiss();
                }
            }
            return true;
        } else if (type == ZmConfInnerMsgType.SWITCH_TO_OR_OUT_DRIVER_MODE) {
            // Entering or leaving driver mode closes any tracked bandwidth-limit alert, even if it
            // was already hidden, because the entry is removed from the map either way.
            dismissAlertDialog(ZmAlertDialogType.BANDWIDTH_LIMIT_DISABLE_VIDEO);
            return true;
        }
        return super.handleInnerMsg(msg);
    }

    @Override
    public <T> boolean handleUICommand(ZmConfUICmd<T> cmd) {
        ZMLog.d(ZmConfMainDialogSession.class.getName(), "handleUICommand cmd=%s mActivity=" + activity, cmd.toString());
        // A missing activity makes every command unhandled, and the base class is not consulted
        // either.
        if (activity == null) {
            return false;
        }
        ZmConfUICmdType type = cmd.getCmdType();
        Object obj = cmd.getData();
        if (type == ZmConfUICmdType.JB_CONFIRM_VERIFY_MEETING_INFO) {
            // The action gets its activity from the IUIElement passed to run, not from the
            // activity field.
            activity.getNonNullEventTaskManagerOrThrowException()
                .push("sinkJoinConfVerifyMeetingInfo", new EventAction("sinkJoinConfVerifyMeetingInfo") {
                    @Override
                    public void run(IUIElement iuiElement) {
                        VerifyMeetingInfoDialog.show((ZMActivity) iuiElement);
                    }
                });
            return true;
        } else if (type == ZmConfUICmdType.JB_CONFIRM_MULTI_VANITY_URLS) {
            activity.getNonNullEventTaskManagerOrThrowException().push(
                    "sinkJoinConfConfirmMultiVanityURLs",
                    new EventAction("sinkJoinConfConfirmMultiVanityURLs") {
                        @Override
                        public void run(IUIElement iuiElement) {
                            if (iuiElement instanceof ZMActivity) {
                                MultiVanityUrlsDialog.show(((ZMActivity) iuiElement).getSupportFragmentManager());
                            } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                                throw new NullPointerException("ZmConfMainDialogSession JB_CONFIRM_MULTI_VANITY_URLS");
                            }
                        }
                    });
            return true;
        } else if (type == ZmConfUICmdType.JB_CONFIRM_UNRELIABLE_VANITY_URL) {
            activity.getNonNullEventTaskManagerOrThrowException().push(
                    "sinkJoinConfConfirmUnreliableVanityURL",
                    new EventAction("sinkJoinConfConfirmUnreliableVanityURL") {
                        @Override
                        public void run(IUIElement iuiElement) {
                            if (iuiElement instanceof ZMActivity) {
                                ConfMgr confMgr = ConfMgr.getInstance();
                                CmmConfContext confContext = confMgr.getConfContext();
                                // With no conference context the action returns before showing
                                // anything, because the join confirmation info comes from that
                                // context.
                                if (confContext == null) {
                                    return;
                                }
                                CustomizeInfo info = confContext.getJoinMeetingConfirmInfo();
                                UnreliableVanityUrlDialog.show(((ZMActivity) iuiElement).getSupportFragmentManager(), info);
                            } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                                throw new NullPointerException("ZmConfMainDialogSession JB_CONFIRM_UNRELIABLE_VANITY_URL");
                            }
                        }
                    });
            return true;
        } else if (type == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED
                && obj instanceof ConfCmdStatus) {
            ConfCmdStatus cmdStatus = (ConfCmdStatus) obj;
            // Only statuses 86 and 49 are handled here. For example, status 86 queues the
            // recording reminder and returns true, while any other status, or a payload that is
            // not a ConfCmdStatus, falls through to the base class.
            int status = cmdStatus.getStatus();
            if (status == 86) {
                sinkReminderRecording();
                return true;
            } else if (status == 49) {
                showCmrTimeoutAlert();
                return true;
            }
        }
        return super.handleUICommand(cmd);
    }

    private void showRecordingReminder() {
        // The reminder is skipped when the activity is gone or inactive, or when the settings
        // suppress recording reminders.
        if (activity != null
                && activity.isActive()
                && !ConfSettings.isRecordingReminderSuppressed()) {
            // Dismissing the earlier reminder first means repeated status 86 commands leave
            // exactly one reminder tracked.
            ZMDialogFragment oldDlg = dialogFragments.remove(ZmDialogFragmentType.RECORDING_REMINDER_DIALOG);
            if (oldDlg != null && oldDlg.isShowing()) {
                oldDlg.dismiss();
            }
            ZMDialogFragment dialog = RecordingReminderDialog.newInstance();
            // The fragment is shown under the RecordingReminderDialog class name as its tag.
            dialog.show(activity.getSupportFragmentManager(), RecordingReminderDialog.class.getName());
            dialogFragments.put(ZmDialogFragmentType.RECORDING_REMINDER_DIALOG, dialog);
        }
    }

    private void showCmrTimeoutAlert() {
        if (activity == null) {
            return;
        }
        // The alert is built inside the action so the builder uses the activity passed to run. It
        // then goes through showAlertDialog, which replaces any earlier CMR timeout alert.
        activity.getNonNullEventTaskManagerOrThrowException()
                .push("sinkCMRStartTimeOut", new EventAction("sinkCMRStartTimeOut") {
                    @Override
                    public void run(IUIElement iuiElement) {
                        if (iuiElement instanceof ZMActivity) {
                            ZMAlertDialog.Builder builder = new ZMAlertDialog.Builder((ZMActivity) iuiElement)
                                    .setTitle(R.string.zm_record_msg_start_cmr_timeout)
                                    .setPositiveButton(R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setCancelable(true);
                            showAlertDialog(new AlertDialogData(builder, ZmAlertDialogType.CMR_TIMEOUT_MESSAGE));
                        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                            throw new NullPointerException("ZmConfMainDialogSession sinkCMRStartTimeOut");
                        }
                    }
                });
    }

    private void sinkReminderRecording() {
        ZMLog.i("ZmConfMainDialogSession", "sinkReminderRecording");
        if (activity == null) {
            return;
        }
        // This uses pushLater rather than push like the other actions.
        activity.getNonNullEventTaskManagerOrThrowException()
                .pushLater("sinkReminderRecording", new EventAction("sinkReminderRecording") {
                    @Override
                    public void run(IUIElement iuiElement) {
                        // When the element is not a ZMActivity this action does nothing and does
                        // not throw, unlike the other actions.
                        if (iuiElement instanceof ZMActivity) {
                            ZMActivity zmActivity = (ZMActivity) iuiElement;
                            // The reminder is shown by the dialog session attached to that activity
                            ContextSession session = ConfContextManager.getInstance()
                                    .getUISession(zmActivity, ZmUISessionType.Dialog);
                            if (session instanceof ZmConfMainDialogSession) {
                                ((ZmConfMainDialogSession) session).showRecordingReminder();
                            } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
                                throw new NullPointerException("ZmConfMainDialogSession sinkReminderRecording");
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onUserStatusChanged(int confInstType, int cmd, long nodeId, int userAction) {
        // Only logs the user status change; the result comes entirely from the base class.
        ZMLog.d(ZmConfMainDialogSession.class.getName(), "onUserStatusChanged cmd=%d userId=%d userAction=%d", cmd, nodeId,userAction);
        return super.onUserStatusChanged(confInstType, cmd, nodeId, userAction);
    }

    @Override
    public void addSession(ZMActivity activity, ZmContextGroupSessionType groupSessionType) {
        super.addSession(activity, groupSessionType);
        // A missing session context or message node throws, except in SDK mode with full logging
        // off, where registration is silently skipped.
        if (sessionContext != null) {
            sessionContext.addConfUICommands(this, uiCmdTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("addConfUICommands");
        }

        if (innerMsgNode != null) {
            innerMsgNode.addConfInnerMsgTypes(this, innerMsgTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("addConfInnerMsgTypes");
        }
    }

    @Override
    public void removeSession(ZMActivity activity) {
        // The same type sets used in addSession are removed here, so this session stops receiving
        // them once detached.
        super.removeSession(activity);
        if (sessionContext != null) {
            sessionContext.removeConfUICommands(this, uiCmdTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("removeConfUICommands");
        }

        if (innerMsgNode != null) {
            innerMsgNode.removeConfInnerMsgTypes(this, innerMsgTypes);
        } else if (!AppSdkMode.isSDKMode() || PTApp.isEnableFullLog) {
            throw new NullPointerException("removeConfInnerMsgTypes");
        }
    }

    private void showAlertDialog(AlertDialogData data) {
        // Alerts are keyed by their ZmAlertDialogType. Any earlier alert of that type is removed
        // and dismissed before the new one is created from the builder, shown and stored.
        ZMAlertDialog oldDialog = alertDialogs.remove(data.getType());
        if (oldDialog != null && oldDialog.isShowing()) {
            oldDialog.dismiss();
        }
        ZMAlertDialog dialog = data.getBuilder().create();
        dialog.show();
        alertDialogs.put(data.getType(), dialog);
    }

    private void dismissAlertDialog(ZmAlertDialogType dialogType) {
        // The entry is removed even when the dialog is not showing, so later calls for the same
        // type find nothing.
        ZMAlertDialog oldDialog = alertDialogs.remove(dialogType);
        if (oldDialog != null && oldDialog.isShowing()) {
            oldDialog.dismiss();
        }
    }
}
