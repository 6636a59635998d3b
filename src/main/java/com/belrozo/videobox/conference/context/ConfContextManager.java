/*
 * Routes conference traffic to the UI sessions of each attached conference activity.
 * attachActivity builds an ActivityContext holding a UI root node and an inner-message root node,
 * a child node per session type made on demand, and the sessions built on those children;
 * detachActivity tears it down. Engine messages are renamed to UI command types and delivered from
 * each root. User status changes go out at once and into a cache, while user events go only into a
 * cache whose batches come back through onUserEvents and onUsersStatusChanged. The caches run only
 * while at least one activity is attached.
 */
package com.belrozo.videobox.conference.context;

import android.content.Intent;
import com.belrozo.videobox.conference.context.cache.UserCmdCachePolicy;
import com.belrozo.videobox.conference.context.cache.UserEventCachePolicy;
import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.context.uisession.TipSession;
import com.belrozo.videobox.conference.context.uisession.ZmConfMainDialogSession;
import com.belrozo.videobox.conference.context.uisession.ZmMainThumbnailSession;
import com.belrozo.videobox.conference.context.uisession.activity.ActivityLifecycleSession;
import com.belrozo.videobox.conference.context.uisession.immersive.ImmersiveSession;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgDispatcher;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.ConfUIEventsDispatcher;
import com.belrozo.videobox.conference.model.dispatch.ConfViewLifeCycleNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.event.ChatMessage;
import com.belrozo.videobox.conference.model.event.ConfirmMeetingStatus;
import com.belrozo.videobox.conference.model.handler.ConfInnerMsgHandler;
import com.belrozo.videobox.conference.model.handler.ConfUIEventHandler;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import com.belrozo.videobox.conference.model.message.ConfUICmdMessage;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;
import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import us.zoom.androidlib.app.ZMActivity;

/**
 * The conference context: for every attached conference activity a tree of UI-command and inner-message nodes (one
 * child per ZmUISessionType, under the activity's root) and the UI sessions that listen on them. Engine messages and
 * user events come in here and go out as UI commands to whatever registered for them; user events and user status
 * changes are batched by the cache policies.
 */
public class ConfContextManager implements UserCmdCachePolicy.UserStatusListener, UserEventCachePolicy.UserEventListener {
    private static final ConfContextManager INSTANCE = new ConfContextManager();

    /**
     * The map keeps insertion order, so command delivery and handleConfClosed visit activities in
     * the order they were attached.
     */
    private final Map<ZMActivity, ActivityContext> contexts = new LinkedHashMap<>();
    /**
     * Both caches are started with this manager as their listener when the first activity
     * attaches, and stopped when the last one detaches.
     */
    private final UserCmdCachePolicy userCmdCache = new UserCmdCachePolicy();
    private final UserEventCachePolicy userEventCache = new UserEventCachePolicy();

    public static ConfContextManager getInstance() { return INSTANCE; }

    /** One activity's nodes and sessions. */
    private static final class ActivityContext {
        /**
         * The roots have no parent and no handler of their own; sendUICmd and dispatchInnerMsg
         * deliver from here.
         */
        final SessionContext uiRoot = new SessionContext(null, null);
        final ConfInnerMsgNode innerRoot = new ConfInnerMsgNode(null, null);
        final Map<ZmUISessionType, SessionContext> uiNodes = new EnumMap<>(ZmUISessionType.class);
        final Map<ZmUISessionType, ConfInnerMsgNode> innerNodes = new EnumMap<>(ZmUISessionType.class);
        /**
         * EnumMap iterates in the declaration order of ZmUISessionType, not in the order sessions
         * were put, so that order decides which session hears lifecycle calls first.
         */
        final Map<ZmUISessionType, ContextSession> sessions = new EnumMap<>(ZmUISessionType.class);
        final ActivityLifecycleSession lifecycle;
        final ConfViewLifeCycleNode lifeCycleNode;

        ActivityContext() {
            // Every context makes its lifecycle session along with its nodes, so each attached
            // activity has one, and lifeCycleNode can be built from that session's listeners.
            lifecycle = new ActivityLifecycleSession(uiNode(ZmUISessionType.ActivityLifecycle), innerNode(ZmUISessionType.ActivityLifecycle));
            lifeCycleNode = new ConfViewLifeCycleNode(lifecycle.getListeners());
        }

        /**
         * Returns the child node for a type, making it on the first request; later calls for the
         * same type get the same node, so handlers registered on it are kept.
         */
        SessionContext uiNode(ZmUISessionType type) {
            SessionContext node = uiNodes.get(type);
            if (node == null) {
                UIForwarder forwarder = new UIForwarder();
                node = new SessionContext(uiRoot, forwarder);
                // The forwarder is built before its node because the node takes it at
                // construction, so the back link is set afterwards; if it were left null, deliver
                // would throw on the first forwarded command.
                forwarder.node = node;
                uiNodes.put(type, node);
            }
            return node;
        }

        ConfInnerMsgNode innerNode(ZmUISessionType type) {
            ConfInnerMsgNode node = innerNodes.get(type);
            if (node == null) {
                InnerForwarder forwarder = new InnerForwarder();
                node = new ConfInnerMsgNode(innerRoot, forwarder);
                // This is the same two-step link as for UI nodes, so that InnerForwarder can reach
                // its node.
                forwarder.node = node;
                innerNodes.put(type, node);
            }
            return node;
        }
    }

    /** Hands what reaches a child node's registration in the root on to the handlers of that child node. */
    private static final class UIForwarder implements ConfUIEventHandler {
        SessionContext node;
        @Override
        public <T> boolean handleUICommand(ZmConfUICmd<T> cmd) { return deliver(node, cmd); }
        @Override
        public boolean onUserEvents(boolean large, int type, List<UserEventInfo> events) {
            // Typed callbacks are wrapped in a holder inside a ZmConfUICmd so they reach the child
            // node through the same deliver path, which unpacks the holder again.
            return deliver(node, new ZmConfUICmd<>(ZmConfUICmdType.USER_EVENTS, new UserEvents(large, type, events)));
        }
        @Override
        public boolean onUsersStatusChanged(int type, boolean large, int cmd, List<Long> ids) {
            return deliver(node, new ZmConfUICmd<>(ZmConfUICmdType.USERS_STATUS_CHANGED, new UsersStatus(type, large, cmd, ids)));
        }
        @Override
        public boolean onUserStatusChanged(int instType, int cmd, long userId, int action) {
            return deliver(node, new ZmConfUICmd<>(ZmConfUICmdType.USER_STATUS_CHANGED, new UserStatus(instType, cmd, userId, action)));
        }
        @Override
        public boolean onChatMessagesReceived(boolean large, LinkedList<ChatMessage> messages) {
            return deliver(node, new ZmConfUICmd<>(ZmConfUICmdType.CHAT_MESSAGES_RECEIVED, new ChatMessages(large, messages)));
        }
    }

    private static final class InnerForwarder implements ConfInnerMsgHandler {
        ConfInnerMsgNode node;
        @Override
        public <T> boolean handleInnerMsg(ZmConfInnerMsg<T> msg) { return deliver(node, msg); }
    }

    /**
     * These private holders carry the arguments of the typed callbacks; only this class creates
     * them, so deliver can tell a wrapped callback from an ordinary command by the class of its
     * data.
     */
    private static final class UserEvents { final boolean large; final int type; final List<UserEventInfo> events;
        UserEvents(boolean l, int t, List<UserEventInfo> e) { large = l; type = t; events = e; } }
    private static final class UsersStatus { final int type; final boolean large; final int cmd; final List<Long> ids;
        UsersStatus(int t, boolean l, int c, List<Long> i) { type = t; large = l; cmd = c; ids = i; } }
    private static final class UserStatus { final int instType, cmd, action; final long userId;
        UserStatus(int t, int c, long u, int a) { instType = t; cmd = c; userId = u; action = a; } }
    private static final class ChatMessages { final boolean large; final LinkedList<ChatMessage> messages;
        ChatMessages(boolean l, LinkedList<ChatMessage> m) { large = l; messages = m; } }

    /** Delivers a UI command to the handlers one node has for its type, each through the method of that type. */
    static <T> boolean deliver(SessionContext node, ZmConfUICmd<T> cmd) {
        Set<ConfUIEventHandler> handlers = node.getConfUIExternalEventHandlers(cmd.getType());
        // A node with no handlers for the type gives false without calling anything.
        if (handlers == null) return false;
        boolean handled = false;
        Object d = cmd.getData();
        for (ConfUIEventHandler h : handlers) {
            // For example, onUserStatusChanged(1, 5, 42, 3) becomes a USER_STATUS_CHANGED command
            // holding UserStatus(1, 5, 42, 3), and each handler here gets onUserStatusChanged(1,
            // 5, 42, 3) back; any data that is not a holder goes to handleUICommand unchanged.
            if (d instanceof UserEvents) { UserEvents e = (UserEvents) d; handled |= h.onUserEvents(e.large, e.type, e.events); }
            else if (d instanceof UsersStatus) { UsersStatus s = (UsersStatus) d; handled |= h.onUsersStatusChanged(s.type, s.large, s.cmd, s.ids); }
            else if (d instanceof UserStatus) { UserStatus s = (UserStatus) d; handled |= h.onUserStatusChanged(s.instType, s.cmd, s.userId, s.action); }
            else if (d instanceof ChatMessages) { ChatMessages m = (ChatMessages) d; handled |= h.onChatMessagesReceived(m.large, m.messages); }
            else handled |= h.handleUICommand(cmd);
        }
        // The |= operator calls every handler even after one returns true; the result is true if
        // any handler returned true.
        return handled;
    }

    static <T> boolean deliver(ConfInnerMsgNode node, ZmConfInnerMsg<T> msg) {
        Set<ConfInnerMsgHandler> handlers = node.getConfInnerEventHandlers(msg.getMsgType());
        // Inner messages have no typed callbacks, so each handler of the message type gets
        // handleInnerMsg.
        if (handlers == null) return false;
        boolean handled = false;
        for (ConfInnerMsgHandler h : handlers) handled |= h.handleInnerMsg(msg);
        return handled;
    }

    // ---- activities (the host's conference activity calls these from its lifecycle)

    /** Builds the nodes and sessions of a conference activity and adds the sessions (Dialog, Tip and ActivityLifecycle
     *  always; the view sessions among the given types). */
    public void attachActivity(ZMActivity activity, ZmUISessionType... viewSessions) {
        // Attaching an activity that is already attached is ignored, so its sessions and
        // registered handlers are not rebuilt.
        if (contexts.containsKey(activity)) return;
        ActivityContext ctx = new ActivityContext();
        contexts.put(activity, ctx);
        ctx.sessions.put(ZmUISessionType.ActivityLifecycle, ctx.lifecycle);
        ctx.sessions.put(ZmUISessionType.Dialog, new ZmConfMainDialogSession(ctx.uiNode(ZmUISessionType.Dialog), ctx.innerNode(ZmUISessionType.Dialog)));
        ctx.sessions.put(ZmUISessionType.Tip, new TipSession(ctx.uiNode(ZmUISessionType.Tip), ctx.innerNode(ZmUISessionType.Tip)));
        for (ZmUISessionType t : viewSessions) {
            // Only Immersive and Main_Thumbnail add a view session; other types in the list are
            // skipped, and a type given twice gets a new session on the same nodes that replaces
            // the first.
            if (t == ZmUISessionType.Immersive) ctx.sessions.put(t, new ImmersiveSession(ctx.uiNode(t), ctx.innerNode(t)));
            else if (t == ZmUISessionType.Main_Thumbnail) ctx.sessions.put(t, new ZmMainThumbnailSession(ctx.uiNode(t), ctx.innerNode(t)));
        }
        // Sessions are told of creation only after all of them exist, in ZmUISessionType order.
        for (ContextSession s : ctx.sessions.values()) s.notifyActivityCreate(activity, ZmContextGroupSessionType.MAIN);
        // The size is 1 only right after the first activity is added, so a second attach does not
        // restart the caches.
        if (contexts.size() == 1) {
            userCmdCache.start(this);
            userEventCache.start(this);
        }
    }

    public void notifyActivityResume(ZMActivity activity) {
        ActivityContext ctx = contexts.get(activity);
        // Calls for an activity that is not attached are dropped.
        if (ctx != null) for (ContextSession s : ctx.sessions.values()) s.notifyActivityResume(activity);
    }

    public boolean onActivityResult(ZMActivity activity, int requestCode, int resultCode, Intent data) {
        ActivityContext ctx = contexts.get(activity);
        boolean handled = false;
        // Every session sees the result, even after another session has handled it.
        if (ctx != null) for (ContextSession s : ctx.sessions.values()) handled |= s.onActivityResult(activity, requestCode, resultCode, data);
        return handled;
    }

    public void detachActivity(ZMActivity activity) {
        // The activity is removed before its sessions hear of destruction, so commands sent while
        // they tear down no longer reach it.
        ActivityContext ctx = contexts.remove(activity);
        if (ctx == null) return;
        for (ContextSession s : ctx.sessions.values()) s.notifyActivityDestroy(activity);
        if (contexts.isEmpty()) {
            userCmdCache.stop();
            userEventCache.stop();
        }
    }

    public ContextSession getUISession(ZMActivity activity, ZmUISessionType type) {
        ActivityContext ctx = contexts.get(activity);
        // Gives null for an unattached activity, or for a type that has no session in it.
        return ctx == null ? null : ctx.sessions.get(type);
    }
    public ConfUIEventsDispatcher getConfUIEventDispatcher(ZMActivity activity, ZmUISessionType type) {
        ActivityContext ctx = contexts.get(activity);
        // Unlike getUISession, this makes the node for any type on demand, so handlers can be
        // registered for a type that has no session.
        return ctx == null ? null : ctx.uiNode(type);
    }
    public ConfInnerMsgDispatcher getConfInnerMsgDispatcher(ZMActivity activity, ZmUISessionType type) {
        ActivityContext ctx = contexts.get(activity);
        return ctx == null ? null : ctx.innerNode(type);
    }
    public ConfViewLifeCycleNode getConfViewLifeCycleNode(ZMActivity activity) {
        ActivityContext ctx = contexts.get(activity);
        return ctx == null ? null : ctx.lifeCycleNode;
    }

    /** Finishes the attached conference activities; true when there were any (their teardown then follows). */
    public boolean handleConfClosed() {
        // The loop walks a copy of the keys so that a detach triggered while finishing cannot
        // change the map under it.
        if (contexts.isEmpty()) return false;
        for (ZMActivity a : new ArrayList<>(contexts.keySet())) a.finish();
        return true;
    }

    // ---- what comes in

    public <T> boolean sendUICmd(ConfUICmdMessage<T> message) {
        boolean handled = false;
        // Each attached activity gets its own command at its UI root; the value list is copied for
        // the same reason as in handleConfClosed.
        for (ActivityContext ctx : new ArrayList<>(contexts.values())) {
            handled |= deliver(ctx.uiRoot, new ZmConfUICmd<>(message.getType(), message.getData()));
        }
        return handled;
    }

    public <T> boolean dispatchInnerMsg(ZMActivity activity, ZmConfInnerMsg<T> msg) {
        ActivityContext ctx = contexts.get(activity);
        // Gives false when the activity is not attached or when no handler of its inner root took
        // the message.
        return ctx != null && deliver(ctx.innerRoot, msg);
    }

    /** An engine message goes to the UI as the command of the same name; join confirmations become dialogs' commands. */
    public <T> boolean onConfNativeMsg(ConfNativeMsg<T> msg) {
        ZmConfNativeMsgType type = msg.getMsgType();
        T data = msg.getData();
        ZmConfUICmdType uiType;
        if (type == ZmConfNativeMsgType.JB_CONFIRM_MEETING_INFO) {
            uiType = ZmConfUICmdType.JB_CONFIRM_VERIFY_MEETING_INFO;
        } else if (type == ZmConfNativeMsgType.JB_CONFIRM_MEETING_STATUS && data instanceof ConfirmMeetingStatus) {
            int s = ((ConfirmMeetingStatus) data).getStatus();
            // For example, MULTI_VANITY_URLS becomes JB_CONFIRM_MULTI_VANITY_URLS; any status
            // other than the two vanity ones returns false and nothing is sent.
            if (s == ConfirmMeetingStatus.MULTI_VANITY_URLS) uiType = ZmConfUICmdType.JB_CONFIRM_MULTI_VANITY_URLS;
            else if (s == ConfirmMeetingStatus.UNRELIABLE_VANITY_URL) uiType = ZmConfUICmdType.JB_CONFIRM_UNRELIABLE_VANITY_URL;
            else return false;
        } else {
            try {
                // A native type without a UI command of exactly the same name throws here and is
                // reported as not handled.
                uiType = ZmConfUICmdType.valueOf(type.name());
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return sendUICmd(new ConfUICmdMessage<>(uiType, data));
    }

    public boolean onUserEvent(int userEvent, long userId, long lParam, int result) {
        // User events are not delivered here; the cache collects them and hands them back later
        // through onUserEvents, and its return value is the result.
        return userEventCache.addUserEvent(userEvent, userId, lParam, result);
    }

    public boolean onUserStatusChanged(int confInstType, int eventId, long userId, int status) {
        boolean handled = false;
        for (ActivityContext ctx : new ArrayList<>(contexts.values())) {
            handled |= deliver(ctx.uiRoot, new ZmConfUICmd<>(ZmConfUICmdType.USER_STATUS_CHANGED, new UserStatus(confInstType, eventId, userId, status)));
        }
        // The cache call comes first in the || expression, so the status is always queued, even
        // when a handler has already taken it.
        return userCmdCache.addUserStatus(confInstType, eventId, userId, status) || handled;
    }

    /** Conference events (polls, requests) have no UI command here; the engine keeps them. */
    public boolean onConfEvent(boolean isUserPause, String strArgs, long userId, String strFrom, long sess,
                               String strParam, String requestId, long parseStatus) {
        return false;
    }

    public boolean onChatMessagesReceived(boolean isLargeGroup, LinkedList<ChatMessage> messages) {
        boolean handled = false;
        for (ActivityContext ctx : new ArrayList<>(contexts.values())) {
            // Chat messages are not cached; each attached activity gets them at once.
            handled |= deliver(ctx.uiRoot, new ZmConfUICmd<>(ZmConfUICmdType.CHAT_MESSAGES_RECEIVED, new ChatMessages(isLargeGroup, messages)));
        }
        return handled;
    }

    // ---- batched deliveries from the cache policies

    @Override
    public void onUsersStatusChanged(int type, boolean isBatch, int cmd, List<Long> userIds) {
        // UserCmdCachePolicy calls this with a batch; the handlers' results are dropped because
        // the callback returns nothing.
        for (ActivityContext ctx : new ArrayList<>(contexts.values())) {
            deliver(ctx.uiRoot, new ZmConfUICmd<>(ZmConfUICmdType.USERS_STATUS_CHANGED, new UsersStatus(type, isBatch, cmd, userIds)));
        }
    }

    @Override
    public void onUserEvents(boolean isBatch, int type, List<UserEventInfo> eventInfos) {
        // This is the batched side of onUserEvent: events queued there come out here and go to
        // every attached activity.
        for (ActivityContext ctx : new ArrayList<>(contexts.values())) {
            deliver(ctx.uiRoot, new ZmConfUICmd<>(ZmConfUICmdType.USER_EVENTS, new UserEvents(isBatch, type, eventInfos)));
        }
    }
}
