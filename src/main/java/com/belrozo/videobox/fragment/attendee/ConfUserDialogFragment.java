/*
 * Base dialog fragment for dialogs about one conference user, whose node id is held in userNodeId
 * (0 from the constructor, -1 treated as no user by two checks). onResume registers two handlers
 * for fixed sets of conference UI commands and inner messages under the Dialog session type, plus
 * an attention listener, and onPause unregisters all three. Each handler reaches the fragment
 * through mRef and passes events to private methods, which compare the user ids involved with
 * userNodeId and then either dismiss at once or call the subclass's onCloseRequested. Batches over
 * MAX_BATCH_SIZE entries or flagged as large-group close without per-user matching, and subclasses
 * supply isStatusRelevant and onCloseRequested.
 */
package com.belrozo.videobox.fragment.attendee;

import com.belrozo.videobox.confapp.AttentionTrackEventSinkUI;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.confui.ConfUiCommandHelper;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.model.event.ChatMessage;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.handler.ZmConfInnerHandler;
import com.belrozo.videobox.conference.model.handler.ZmConfUIHandler;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.util.ZMLog;

public abstract class ConfUserDialogFragment extends ZMDialogFragment {
    /**
     * Argument key offered to subclasses; nothing in this class reads or writes it.
     */
    protected static final String USER_ID_KEY = "userId";
    /**
     * Limit on per-user matching: a list of 101 user ids, chat messages or user events closes the
     * dialog without scanning, while 100 or fewer are checked one by one.
     */
    private static final int MAX_BATCH_SIZE = 100;
    /**
     * The same two sets are passed to both add (onResume) and remove (onPause), so the
     * registration stays symmetric.
     */
    private static final HashSet<ZmConfInnerMsgType> INNER_MSG_TYPES;
    private static final HashSet<ZmConfUICmdType> UI_CMD_TYPES;
    /**
     * Created on the first resume and kept across pauses; later resumes only point it back at this
     * fragment with setTarget.
     */
    private WeakInnerMsgHandler innerHandler;
    /**
     * Target user of the dialog, compared against incoming ids through isSameUser; subclasses can
     * set it, and -1 makes handleUserRoleChanged and dismissIfTargetInUsers ignore events.
     */
    protected long userNodeId;
    private WeakUIHandler uiHandler;
    /**
     * Widens the int user id to long before matching; isNewGen is not used.
     */
    private AttentionTrackEventSinkUI.SimpleAttentionTrackEventSinkUIListener attentionListener = new AttentionTrackEventSinkUI.SimpleAttentionTrackEventSinkUIListener() {
        @Override
        public void OnUserAttentionStatusChanged(int userId, boolean isNewGen) {
            ConfUserDialogFragment.this.onAttentionChanged((long) userId);
        }
    };

    /**
     * Subclass filter for status command codes; returning false makes the status handlers report
     * the event as not handled.
     */
    protected abstract boolean isStatusRelevant(int cmd);

    /**
     * Soft close path chosen by the subclass, as opposed to dismiss(), which closes the dialog
     * directly.
     */
    protected abstract void onCloseRequested();

    static {
        UI_CMD_TYPES = new HashSet<>();
        UI_CMD_TYPES.add(ZmConfUICmdType.CHAT_MESSAGES_RECEIVED);
        UI_CMD_TYPES.add(ZmConfUICmdType.USER_EVENTS);
        UI_CMD_TYPES.add(ZmConfUICmdType.USER_STATUS_CHANGED);
        UI_CMD_TYPES.add(ZmConfUICmdType.USERS_STATUS_CHANGED);
        UI_CMD_TYPES.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);
        INNER_MSG_TYPES = new HashSet<>();
        INNER_MSG_TYPES.add(ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE);
    }

    public ConfUserDialogFragment() {
        this.userNodeId = 0;
    }

    /**
     * Unregisters so no events arrive while paused; the null checks cover a pause that comes
     * before any resume created the handlers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.uiHandler != null) {
            ConfUiCommandHelper.removeConfUICommands(this, ZmUISessionType.Dialog, this.uiHandler, UI_CMD_TYPES, true);
        }
        if (this.innerHandler != null) {
            ConfUiCommandHelper.removeConfInnerMsgTypes(this, ZmUISessionType.Dialog, this.innerHandler, INNER_MSG_TYPES);
        }
        AttentionTrackEventSinkUI.getInstance().removeListener(this.attentionListener);
    }

    /**
     * Reuses existing handlers so the objects given to remove in onPause match the ones added
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        WeakUIHandler weakUIHandler = this.uiHandler;
        if (weakUIHandler == null) {
            this.uiHandler = new WeakUIHandler(this);
        } else {
            weakUIHandler.setTarget(this);
        }
        ConfUiCommandHelper.addConfUICommands(this, ZmUISessionType.Dialog, this.uiHandler, UI_CMD_TYPES);
        WeakInnerMsgHandler weakInnerMsgHandler = this.innerHandler;
        if (weakInnerMsgHandler == null) {
            this.innerHandler = new WeakInnerMsgHandler(this);
        } else {
            weakInnerMsgHandler.setTarget(this);
        }
        ConfUiCommandHelper.addConfInnerMsgTypes(this, ZmUISessionType.Dialog, this.innerHandler, INNER_MSG_TYPES);
        AttentionTrackEventSinkUI.getInstance().addListener(this.attentionListener);
    }

    /**
     * Returns true for any relevant cmd, even when no user in the list matches.
     */
    private boolean handleUsersStatusChanged(boolean isLargeGroup, int cmd, List<Long> userIds) {
        if (!isStatusRelevant(cmd)) {
            return false;
        }
        dismissIfUsersChanged(isLargeGroup, userIds);
        return true;
    }

    /**
     * A role change of the target user dismisses at once rather than going through
     * onCloseRequested; this check uses ConfSettings, not the conf status object.
     */
    private boolean handleUserRoleChanged(long userId) {
        if (this.userNodeId == -1 || !ConfSettings.isSameUser(1, this.userNodeId, 1, userId)) {
            return false;
        }
        dismiss();
        return true;
    }

    /**
     * With no conf status object and a small, non-large-group batch, nothing happens; otherwise
     * the first matching id closes and stops the scan.
     */
    private void dismissIfUsersChanged(boolean isLargeGroup, List<Long> userIds) {
        if (isLargeGroup || userIds.size() > MAX_BATCH_SIZE) {
            onCloseRequested();
            return;
        }
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (confStatusObj != null) {
            for (Long userId : userIds) {
                if (confStatusObj.isSameUser(1, userId.longValue(), 1, this.userNodeId)) {
                    onCloseRequested();
                    return;
                }
            }
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * For the four listed codes the result is true even when neither user matches or no status is
     * available; all other codes go through isStatusRelevant and then onUserLeft.
     */
    private boolean handleUserStatusChanged(int cmd, long userId) {
        // these statuses either concern the local user or the user this dialog is about
        if (cmd == 1 || cmd == 50 || cmd == 51 || cmd == 27) {
            CmmUser myself = ConfMgr.getInstance().getMyself();
            if (myself != null) {
                CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
                if (confStatusObj != null) {
                    // The local user is checked before the target, so an event about the local
                    // user dismisses even when it also matches the target.
                    if (confStatusObj.isSameUser(1, myself.getNodeId(), 1, userId)) {
                        dismissDialog();
                    } else if (confStatusObj.isSameUser(1, this.userNodeId, 1, userId)) {
                        closeDialog(true);
                    }
                }
            }
            return true;
        } else if (!isStatusRelevant(cmd)) {
            return false;
        } else {
            onUserLeft(userId);
            return true;
        }
    }

    /**
     * true dismisses immediately, false defers to the subclass via onCloseRequested.
     */
    public void closeDialog(boolean dismissAtOnce) {
        if (dismissAtOnce) {
            dismiss();
        } else {
            onCloseRequested();
        }
    }

    /**
     * Type 1 matches the target and dismisses, type 2 matches and asks the subclass to close, and
     * any other type returns false.
     */
    private boolean handleUserEvents(boolean isLargeGroup, int type, List<UserEventInfo> userEvents) {
        if (type == 1) {
            return dismissIfTargetInUsers(userEvents);
        }
        if (type != 2) {
            return false;
        }
        return closeIfUserEventMatches(isLargeGroup, userEvents);
    }

    /**
     * A message closes the dialog when either its sender or its receiver is the target; an
     * oversized or large-group batch also returns true.
     */
    private boolean handleChatMessages(boolean isLargeGroup, LinkedList<ChatMessage> messages) {
        if (isLargeGroup || messages.size() > MAX_BATCH_SIZE) {
            onCloseRequested();
            return true;
        }
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (confStatusObj != null) {
            Iterator it = messages.iterator();
            while (it.hasNext()) {
                ChatMessage chatMessage = (ChatMessage) it.next();
                if (confStatusObj.isSameUser(1, chatMessage.getSender(), 1, this.userNodeId) || confStatusObj.isSameUser(1, chatMessage.getReceiver(), 1, this.userNodeId)) {
                    onCloseRequested();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called only for relevant status codes outside the four handled directly in
     * handleUserStatusChanged.
     */
    private boolean onUserLeft(long userId) {
        if (!ConfSettings.isSameUser(1, userId, 1, this.userNodeId)) {
            return false;
        }
        onCloseRequested();
        return true;
    }

    /**
     * Runs on each attention status change and closes only when the changed user is the target,
     * through closeDialog(false), that is onCloseRequested.
     */
    private void onAttentionChanged(long userId) {
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (confStatusObj != null && confStatusObj.isSameUser(1, userId, 1, this.userNodeId)) {
            closeDialog(false);
        }
    }

    /**
     * Compares the event uuid with userNodeId and dismisses on the first match; returns false when
     * userNodeId is -1 or no status object exists.
     */
    private boolean dismissIfTargetInUsers(List<UserEventInfo> userEvents) {
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (this.userNodeId != -1 && confStatusObj != null) {
            for (UserEventInfo userEvent : userEvents) {
                if (confStatusObj.isSameUser(1, this.userNodeId, 1, userEvent.getUuid())) {
                    dismiss();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a large-group or oversized batch it calls onCloseRequested and still returns false; a
     * small batch returns true only on a match.
     */
    private boolean closeIfUserEventMatches(boolean isLargeGroup, List<UserEventInfo> userEvents) {
        if (!isLargeGroup && userEvents.size() <= MAX_BATCH_SIZE) {
            CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
            if (confStatusObj != null) {
                for (UserEventInfo userEvent : userEvents) {
                    if (confStatusObj.isSameUser(1, userEvent.getUuid(), 1, this.userNodeId)) {
                        onCloseRequested();
                        return true;
                    }
                }
            }
            return false;
        }
        onCloseRequested();
        return false;
    }

    /**
     * Forwards inner messages to the fragment; only PROMOTE_OR_DOWNGRADE is acted on.
     */
    private static class WeakInnerMsgHandler extends ZmConfInnerHandler<ConfUserDialogFragment> {
        private static final String TAG = "MyWeakConfInnerHandler in ZMUserDialogFragment";

        public WeakInnerMsgHandler(ConfUserDialogFragment confUserDialogFragment) {
            super(confUserDialogFragment);
        }

        @Override
        public <T> boolean handleInnerMsg(ZmConfInnerMsg<T> zmConfInnerMsg) {
            ZMLog.d(TAG, "handleInnerMsg msg=%s mRef=" + this.mRef, zmConfInnerMsg.toString());
            // A missing or cleared reference means the fragment is gone, so the message is left
            // unhandled.
            if (this.mRef == null) {
                return false;
            }
            ConfUserDialogFragment confUserDialogFragment = this.mRef.get();
            if (confUserDialogFragment == null) {
                return false;
            }
            ZmConfInnerMsgType type = zmConfInnerMsg.getType();
            Object data = zmConfInnerMsg.getData();
            if (type != ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE) {
                return false;
            }
            // The message counts as handled even when its data is not a Long and no check runs.
            if (data instanceof Long) {
                confUserDialogFragment.handleUserRoleChanged(((Long) data).longValue());
            }
            return true;
        }
    }

    /**
     * Routes each UI callback to the matching private method of the fragment, returning false when
     * the reference is missing or cleared.
     */
    private static class WeakUIHandler extends ZmConfUIHandler<ConfUserDialogFragment> {
        private static final String TAG = "MyWeakConfUIExternalHandler in ZMUserDialogFragment";

        public WeakUIHandler(ConfUserDialogFragment confUserDialogFragment) {
            super(confUserDialogFragment);
        }

        @Override
        public <T> boolean handleUICommand(ZmConfUICmd<T> cmd) {
            ZMLog.d(WeakUIHandler.class.getName(), "handleUICommand cmd=%s", cmd.toString());
            if (this.mRef == null) {
                return false;
            }
            ConfUserDialogFragment confUserDialogFragment = this.mRef.get();
            if (confUserDialogFragment == null) {
                return false;
            }
            ZmConfUICmdType type = cmd.getType();
            Object data = cmd.getData();
            if (type == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED && (data instanceof ConfCmdStatus)) {
                int status = ((ConfCmdStatus) data).getStatus();
                // command statuses that close the dialog
                if (status == 154 || status == 29 || status == 30) {
                    confUserDialogFragment.onCloseRequested();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onChatMessagesReceived(boolean isLargeGroup, LinkedList<ChatMessage> messages) {
            ZMLog.d(WeakUIHandler.class.getName(), "onChatMessagesReceived isLargeGroup=%b", Boolean.valueOf(isLargeGroup));
            if (this.mRef == null) {
                return false;
            }
            ConfUserDialogFragment confUserDialogFragment = this.mRef.get();
            if (confUserDialogFragment == null) {
                return false;
            }
            return confUserDialogFragment.handleChatMessages(isLargeGroup, messages);
        }

        @Override
        public boolean onUserEvents(boolean isLargeGroup, int type, List<UserEventInfo> userEvents) {
            if (this.mRef == null) {
                return false;
            }
            ConfUserDialogFragment confUserDialogFragment = this.mRef.get();
            if (confUserDialogFragment == null) {
                return false;
            }
            return confUserDialogFragment.handleUserEvents(isLargeGroup, type, userEvents);
        }

        @Override
        public boolean onUserStatusChanged(int confInstType, int cmd, long userId, int action) {
            if (this.mRef == null) {
                return false;
            }
            ConfUserDialogFragment confUserDialogFragment = this.mRef.get();
            if (confUserDialogFragment == null) {
                return false;
            }
            return confUserDialogFragment.handleUserStatusChanged(cmd, userId);
        }

        @Override
        public boolean onUsersStatusChanged(int type, boolean isLargeGroup, int cmd, List<Long> userIds) {
            if (this.mRef == null) {
                return false;
            }
            ConfUserDialogFragment confUserDialogFragment = this.mRef.get();
            if (confUserDialogFragment == null) {
                return false;
            }
            return confUserDialogFragment.handleUsersStatusChanged(isLargeGroup, cmd, userIds);
        }
    }
}
