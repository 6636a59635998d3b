/*
 * Shows one attendee (attendeeItem) in a dialog and keeps it current by listening to conference
 * events, refreshing through onAttendeeChanged or dismissing when an event touches that attendee.
 * onResume registers a UI-command handler, an inner-message handler, a Q&A listener and an
 * attention listener, and onPause removes them. Events are matched to the attendee by passing node
 * ids to CmmConfStatus.isSameUser, and a match refreshes only if
 * ConfSettings.canRefreshAttendeeDialog allows it, otherwise it dismisses. Removal,
 * promote/downgrade and status actions 30 and 31 always dismiss. The two handler classes reach the
 * fragment through mRef and do nothing, returning false, when it is null or empty.
 */
package com.belrozo.videobox.fragment.attendee;

import com.belrozo.videobox.confapp.AttentionTrackEventSinkUI;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAUI;
import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.handler.ZmConfInnerHandler;
import com.belrozo.videobox.conference.model.handler.ZmConfUIHandler;
import com.belrozo.videobox.conference.model.event.ChatMessage;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.confui.ConfUiCommandHelper;
import com.belrozo.videobox.view.ConfChatAttendeeItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmStringUtils;

public abstract class AttendeeDialogFragment extends ZMDialogFragment {

    /**
     * Command and message types used both when registering handlers in onResume and removing them
     * in onPause. The static block fills them once, and every instance shares them.
     */
    private static final HashSet<ZmConfUICmdType> uiCmdTypes = new HashSet<>();
    private static final HashSet<ZmConfInnerMsgType> innerMsgTypes = new HashSet<>();

    static {
        uiCmdTypes.add(ZmConfUICmdType.USER_EVENTS);
        uiCmdTypes.add(ZmConfUICmdType.USER_STATUS_CHANGED);
        uiCmdTypes.add(ZmConfUICmdType.USERS_STATUS_CHANGED);
        uiCmdTypes.add(ZmConfUICmdType.CHAT_MESSAGES_RECEIVED);

        innerMsgTypes.add(ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE);
    }
    protected static final String TAG_ATTENDEE_ITEM = "attendee_item";

    /**
     * The attendee this dialog shows, set by subclasses. While it is null, every per-user check
     * fails, so only the large-group or large-batch shortcuts can still trigger a refresh or
     * dismissal.
     */
    protected ConfChatAttendeeItem attendeeItem;

    /**
     * Created on the first onResume and reused afterwards. setTarget points an existing handler
     * back at this fragment, so a resume does not add a second handler.
     */
    private ConfUIHandler uiHandler;
    private ConfInnerHandler innerHandler;

    /**
     * A removal matched by jid dismisses the dialog. Raised and lowered hands share the
     * refresh-or-dismiss path with user status changes.
     */
    private ZoomQAUI.SimpleZoomQAUIListener zoomQaListener = new ZoomQAUI.SimpleZoomQAUIListener() {
        @Override
        public void onUserRemoved(String jid) {
            dismissIfUserRemoved(jid);
        }

        @Override
        public void onWebinarAttendeeRaisedHand(long nodeId) {
            handleHandStatusChanged(nodeId);
        }

        @Override
        public void onWebinarAttendeeLowerHand(long nodeId) {
            handleHandStatusChanged(nodeId);
        }
    };

    /**
     * The int user id from the attention sink is widened to long and matched as a node id, the
     * same way as a hand change.
     */
    private AttentionTrackEventSinkUI.SimpleAttentionTrackEventSinkUIListener attentionListener = new AttentionTrackEventSinkUI.SimpleAttentionTrackEventSinkUIListener() {
        @Override
        public void OnUserAttentionStatusChanged(int userId, boolean isNewGen) {
            handleHandStatusChanged(userId);
        }
    };

    /**
     * Undoes every registration made in onResume so callbacks do not reach a paused dialog. The
     * null checks cover a pause that comes before any resume has created the handlers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (uiHandler != null) {
            ConfUiCommandHelper.removeConfUICommands(this, ZmUISessionType.Dialog, uiHandler, uiCmdTypes);
        }
        if (innerHandler != null) {
            ConfUiCommandHelper.removeConfInnerMsgTypes(this, ZmUISessionType.Dialog, innerHandler, innerMsgTypes);
        }
        ZoomQAUI.getInstance().removeListener(zoomQaListener);
        AttentionTrackEventSinkUI.getInstance().removeListener(attentionListener);
    }

    /**
     * Handlers are created or retargeted before they are registered, so a command arriving right
     * after registration always has a live target.
     */
    @Override
    public void onResume() {
        super.onResume();
        ZoomQAUI.getInstance().addListener(zoomQaListener);
        if (uiHandler == null) {
            uiHandler = new ConfUIHandler(this);
        }else {
            uiHandler.setTarget(this);
        }
        ConfUiCommandHelper.addConfUICommands(this, ZmUISessionType.Dialog, uiHandler, uiCmdTypes);
        if (innerHandler == null) {
            innerHandler = new ConfInnerHandler(this);
        }else {
            innerHandler.setTarget(this);
        }
        ConfUiCommandHelper.addConfInnerMsgTypes(this, ZmUISessionType.Dialog, innerHandler, innerMsgTypes);
        AttentionTrackEventSinkUI.getInstance().addListener(attentionListener);
    }


    /**
     * Shared path for hand changes, attention changes and user status actions 1, 27, 50, 51 and
     * 52. It does nothing without a conference status object or an attendee. Otherwise, if the
     * node matches the attendee, it refreshes or dismisses.
     */
    private void handleHandStatusChanged(long nodeId) {
        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return;
        }
        if (attendeeItem != null) {
            if (confStatus.isSameUser(1, nodeId,
                    1, attendeeItem.nodeID)) {
                if (ConfSettings.canRefreshAttendeeDialog()) {
                    onAttendeeChanged();
                } else {
                    dismiss();
                }
            }
        }
    }


    /**
     * Subclasses reload the attendee view here. It is called only when
     * ConfSettings.canRefreshAttendeeDialog returns true; otherwise the dialog is dismissed
     * instead.
     */
    protected abstract void onAttendeeChanged();

    /**
     * A message counts as a match if either its sender or its receiver is the attendee. For
     * example, 101 messages in a small group skip the per-message lookup and update at once, while
     * 100 messages are each checked. It returns false only when a lookup is needed and no
     * conference status exists.
     */
    private boolean checkChatMessages(boolean isLargeGroup, LinkedList<ChatMessage> messages) {
        // Large groups or big batches update without checking each user.
        boolean needUpdate = isLargeGroup || messages.size() > 100;
        if (!needUpdate) {
            CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
            if (confStatusObj == null) {
                return false;
            }
            for (ChatMessage chatMessage : messages) {
                if (attendeeItem != null
                        && (confStatusObj.isSameUser(1,
                        chatMessage.getSender(), 1,
                        attendeeItem.nodeID)
                        || confStatusObj.isSameUser(1,
                        chatMessage.getReceiver(), 1,
                        attendeeItem.nodeID))) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            if (ConfSettings.canRefreshAttendeeDialog()) {
                onAttendeeChanged();
            } else {
                dismiss();
            }
        }
        // The result is true whether or not anything matched, and the UI handler passes it on as
        // its own return value.
        return true;
    }


    /**
     * Works like the chat check but matches each event's uuid against the attendee node id, and it
     * has no return value. Over 100 events, or a large group, updates without any lookup.
     */
    private void checkUserEvents(boolean isLargeGroup, List<UserEventInfo> userEvents) {
        boolean needUpdate = isLargeGroup || userEvents.size() > 100;
        if (!needUpdate) {
            CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
            if (confStatusObj == null) {
                return;
            }
            for (UserEventInfo userEvent : userEvents) {
                if (attendeeItem != null && confStatusObj.isSameUser(
                        1, userEvent.getUuid(),
                        1,  attendeeItem.nodeID)) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            if (ConfSettings.canRefreshAttendeeDialog()) {
                onAttendeeChanged();
            } else {
                dismiss();
            }
        }
    }

    /**
     * The same threshold rule applied to a plain list of node ids. It is reached only for
     * users-status actions 10 and 23.
     */
    private void checkUsersStatus(boolean isLargeGroup, List<Long> users) {
        boolean needUpdate = isLargeGroup || users.size() > 100;
        if (!needUpdate) {
            CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
            if (confStatusObj == null) {
                return;
            }
            for (Long nodeId : users) {
                if (attendeeItem != null && confStatusObj.isSameUser(
                        1, nodeId,
                        1, attendeeItem.nodeID)) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            if (ConfSettings.canRefreshAttendeeDialog()) {
                onAttendeeChanged();
            } else {
                dismiss();
            }
        }
    }


    /**
     * Type 1 ignores isLargeGroup and dismisses only if the attendee is in the list. Type 2 goes
     * through the refresh-or-dismiss threshold check. ConfUIHandler forwards only these two types.
     */
    private void handleUserEvents(boolean isLargeGroup, int type, List<UserEventInfo> userEvents) {
        switch (type) {
            case 1:
                dismissIfAttendeeInList(userEvents);
                break;
            case 2:
                checkUserEvents(isLargeGroup, userEvents);
                break;
            default:
                break;
        }
    }

    /**
     * Matches by jid string rather than node id. A null or empty jid never matches, even if
     * attendeeItem.jid is also empty.
     */
    private void dismissIfUserRemoved(String jid) {
        if (!ZmStringUtils.isEmptyOrNull(jid) && attendeeItem != null && jid.equals(attendeeItem.jid)) {
            dismiss();
        }
    }

    /**
     * Unlike the refresh path, this never consults canRefreshAttendeeDialog; a match always closes
     * the dialog.
     */
    private void dismissIfSameUser(long nodeId) {
        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return;
        }
        if (attendeeItem != null) {
            if (confStatus.isSameUser(1, nodeId,
                    1, attendeeItem.nodeID)) {
                dismiss();
            }
        }
    }

    /**
     * Stops at the first match, so dismiss is called at most once for each list.
     */
    private void dismissIfAttendeeInList(List<UserEventInfo> userEvents) {
        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return;
        }
        for (UserEventInfo userEvent : userEvents) {
            if (attendeeItem != null && confStatus.isSameUser(
                    1, userEvent.getUuid(),
                    1, attendeeItem.nodeID)) {
                dismiss();
                break;
            }
        }
    }


    /**
     * Reacts only to PROMOTE_OR_DOWNGRADE, which dismisses the dialog when its Long payload names
     * the attendee.
     */
    private static class ConfInnerHandler extends ZmConfInnerHandler<AttendeeDialogFragment> {

        private static final String TAG = "MyWeakConfInnerHandler in ZMAttendeeDialogFragment";

        public ConfInnerHandler(AttendeeDialogFragment target) {
            super(target);
        }


        @Override
        public <T> boolean handleInnerMsg(ZmConfInnerMsg<T> msg) {
            ZMLog.d(TAG, "handleInnerMsg msg=%s mRef=" + mRef, msg.toString());
            if (mRef == null) {
                return false;
            }
            AttendeeDialogFragment attendeeFragment = mRef.get();
            if (attendeeFragment == null) {
                return false;
            }
            ZmConfInnerMsgType type = msg.getMsgType();
            T data = msg.getData();
            boolean result = false;
            if (type == ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE) {
                if (data instanceof Long) {
                    attendeeFragment.dismissIfSameUser((Long) data);
                }
                // The type counts as handled even when the payload is not a Long and nothing is
                // done.
                result = true;
            }
            return result;
        }
    }

    /**
     * Maps the four registered UI command types onto the fragment's check methods. Each method
     * returns false when the fragment is gone or the command is not one it handles.
     */
    private static class ConfUIHandler extends ZmConfUIHandler<AttendeeDialogFragment> {

        private static final String TAG = "MyWeakConfUIExternalHandler in ZMAttendeeDialogFragment";

        public ConfUIHandler(AttendeeDialogFragment target) {
            super(target);
        }

        @Override
        public boolean onChatMessagesReceived(boolean isLargeGroup, LinkedList<ChatMessage> messages) {
            ZMLog.d(ConfUIHandler.class.getName(), "onChatMessagesReceived isLargeGroup=%b", isLargeGroup);
            if (mRef == null) {
                return false;
            }
            AttendeeDialogFragment attendeeDialog = mRef.get();
            if (attendeeDialog == null) {
                return false;
            }
            return attendeeDialog.checkChatMessages(isLargeGroup, messages);
        }

        @Override
        public boolean onUserEvents(boolean isLargeGroup, int type, List<UserEventInfo> userEvents) {
            // Only types 1 and 2 are forwarded. Any other type, or a missing fragment, returns
            // false.
            switch (type) {
                case 1:
                case 2:
                    if (mRef == null) {
                        return false;
                    }
                    AttendeeDialogFragment attendeeFragment = mRef.get();
                    if (attendeeFragment == null) {
                        return false;
                    }
                    attendeeFragment.handleUserEvents(isLargeGroup, type, userEvents);
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean onUsersStatusChanged(int confStatus, boolean isLargeGroup, int action,
                                            List<Long> users) {
            switch (action) {
                case 10:
                case 23:
                    if (mRef == null) {
                        return false;
                    }
                    AttendeeDialogFragment attendeeFragment = mRef.get();
                    if (attendeeFragment == null) {
                        return false;
                    }
                    attendeeFragment.checkUsersStatus(isLargeGroup, users);
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean onUserStatusChanged(int confStatus, int action, long attendee,
                                           int data) {
            // Actions 1, 27, 50, 51 and 52 set result and go to the refresh-or-dismiss path below.
            // Actions 30 and 31 dismiss on a match and return straight away. Any other action
            // returns false.
            boolean result = false;
            switch (action) {
                case 1:
                case 27:
                case 50:
                case 51:
                case 52:
                    result = true;
                    break;
                case 30:
                case 31:
                    if (mRef == null) {
                        return false;
                    }
                    AttendeeDialogFragment attendeeFragment = mRef.get();
                    if (attendeeFragment == null) {
                        return false;
                    }
                    attendeeFragment.dismissIfSameUser(attendee);
                    return true;
            }
            if (result) {
                if (mRef == null) {
                    return false;
                }
                AttendeeDialogFragment attendeeFragment = mRef.get();
                if (attendeeFragment == null) {
                    return false;
                }
                attendeeFragment.handleHandStatusChanged(attendee);
                return true;
            }
            return false;
        }
    }
}
