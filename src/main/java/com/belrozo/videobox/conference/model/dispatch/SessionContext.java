/*
 * Routes UI commands through a tree of nodes, each mapping a command type to the sessions
 * registered for it. A node forwards registrations to its parent under its own handler, so upper
 * nodes learn which commands any descendant wants. Adding forwards every requested command, while
 * removing forwards only the commands whose session set this node has just emptied. The parent
 * therefore keeps this node's handler while any session below still needs the command. Each
 * mutating method rejects calls off the main thread, and clearing withdraws all of this node's
 * commands from the parent before emptying the map.
 */
package com.belrozo.videobox.conference.model.dispatch;

import com.belrozo.videobox.conference.model.handler.ConfUIEventHandler;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAppUtils;
import us.zoom.androidlib.utils.ZmCollectionsUtils;

/**
 *
 *UI 命令事件节点，按命令类型管理会话，只能在主线程调用
 */
public class SessionContext implements ConfUIEventsDispatcher {

    private static final String TAG = "ZmConfUIEventsNode";
    //父节点
    private SessionContext parent;
    //会话注册接口
    private ConfUIEventHandler handler;
    /**
     * HashMap(uiCmd & session set)，按命令类型保存会话集合
     */
    private HashMap<ZmConfUICmdType, HashSet<ConfUIEventHandler>> handlersByCmd = new HashMap<>();

    /**
     * With a null parent or null handler nothing is forwarded, which makes this node a root.
     */
    public SessionContext(SessionContext parent, ConfUIEventHandler handler) {
        this.parent = parent;
        this.handler = handler;
    }

    @Override
    public void addConfUICommands(ConfUIEventHandler session, Set<ZmConfUICmdType> uiCmds) {

        ZMLog.i(TAG, "addConfUICommands, session=" + session);

        if (!ZmAppUtils.isMainThread()) {
            // 非主线程调用抛出异常
            throw new IllegalThreadStateException(
                    "addConfUICommands is not called from main thread");
        }

        if (ZmCollectionsUtils.isCollectionEmpty(uiCmds)) {
            // 数组是空，直接跳过
            return;
        }

        // A set is created and filled in the same step, so no entry is ever left empty; adding a
        // session that is already present changes nothing.
        for (ZmConfUICmdType uiCmd : uiCmds) {
            HashSet<ConfUIEventHandler> sessions = handlersByCmd.get(uiCmd);
            if (sessions == null) {
                //新的对象，
                sessions = new HashSet<>();
                handlersByCmd.put(uiCmd, sessions);
            }
            //添加对应的session
            sessions.add(session);
        }

        // The whole uiCmds set is forwarded, even commands the parent already maps to this
        // handler; the parent's HashSet absorbs the repeats.
        if (parent != null && handler != null) {
            // 父会话存在就在父会话中注册，执行上面一样的流程
            parent.addConfUICommands(handler, uiCmds);
        }
    }

    /**
     * 会话删除操作
     * @param session  会话
     * @param uiCmds  会话待删除部分
     */
    @Override
    public void removeConfUICommands(ConfUIEventHandler session, Set<ZmConfUICmdType> uiCmds) {

        ZMLog.i(TAG, "removeConfUICommands, session=" + session);

        if (!ZmAppUtils.isMainThread()) {
            // 非主线程调用抛出异常
            throw new IllegalThreadStateException(
                    "removeConfUICommands is not called from main thread");
        }

        if (ZmCollectionsUtils.isCollectionEmpty(uiCmds)) {
            // uiCmds空，直接跳过
            return;
        }
        // 遍历删除
        HashSet<ZmConfUICmdType> emptyCmds = new HashSet<>();
        // Example: if sessions a and b hold command X, removing a leaves {b}, so X is not
        // collected and the parent is untouched; removing b empties X, drops its entry and
        // forwards {X}.
        for (ZmConfUICmdType uiCmd : uiCmds) {
            HashSet<ConfUIEventHandler> sessions = handlersByCmd.get(uiCmd);
            if (sessions != null && !sessions.isEmpty()) {
                //对应的会话存在且不空，就进行移除
                sessions.remove(session);
                if (sessions.isEmpty()) {
                    // 如果删除会话后为空，就直接移除。
                    handlersByCmd.remove(uiCmd);
                    emptyCmds.add(uiCmd);
                }
            }
        }

        // If no command was emptied, the parent is not called at all.
        if (!emptyCmds.isEmpty() && parent != null && handler != null) {
            // 父会话列表存在就继续执行删除流程
            parent.removeConfUICommands(handler, emptyCmds);
        }
    }

    @Override
    public void removeConfUICommand(ConfUIEventHandler session, ZmConfUICmdType uiCmd) {

        ZMLog.i(TAG, "removeConfUICommand, session=" + session);

        if (!ZmAppUtils.isMainThread()) {
            // 非主线程操作抛出异常
            throw new IllegalThreadStateException(
                    "removeConfUICommand is not called from main thread");
        }

        HashSet<ConfUIEventHandler> sessions = handlersByCmd.get(uiCmd);
        if (sessions == null || sessions.isEmpty()) {
            // 会话对象为空，直接跳过
            return;
        }
        // Removing a session that is not in the set leaves the set non-empty, so nothing is
        // dropped or forwarded.
        sessions.remove(session);
        if (sessions.isEmpty()) {
            // 删除会话后为空 移除该uiCmd事件
            handlersByCmd.remove(uiCmd);
            if (parent != null && handler != null) {
                // 父对象存在就到父对象中删除uiCmd事件相关
                parent.removeConfUICommand(handler, uiCmd);
            }
        }
    }

    @Override
    public void addConfUICommand(ConfUIEventHandler session, ZmConfUICmdType uiCmd) {

        ZMLog.i(TAG, "addConfUICommand, session=" + session);

        if (!ZmAppUtils.isMainThread()) {
            // 非主线程调用抛出异常
            throw new IllegalThreadStateException(
                    "addConfUICommand is not called from main thread");
        }

        HashSet<ConfUIEventHandler> sessions = handlersByCmd.get(uiCmd);
        if (sessions == null) {
            // 当前会话对象为空，创建对象到map中
            sessions = new HashSet<>();
            handlersByCmd.put(uiCmd, sessions);
        }
        // 添加对应的uiCmd会话
        sessions.add(session);

        if (parent != null && handler != null) {
            // 父会话存在就从父会话中添加对应uiCmd事件
            parent.addConfUICommand(handler, uiCmd);
        }
    }

    /**
     * A copy is returned so the caller's set stays fixed when registrations change; null, not an
     * empty set, means no session holds the command.
     */
    public HashSet<ConfUIEventHandler> getConfUIExternalEventHandlers(ZmConfUICmdType uiCmd) {
        HashSet<ConfUIEventHandler> ret = handlersByCmd.get(uiCmd);
        if (ret != null && !ret.isEmpty()) {
            ZMLog.i(TAG, "getConfUIExternalEventHandlers, type=%s handlers size=%d",
                    uiCmd.name(), ret.size());
            return new HashSet<>(ret);
        }
        return null;
    }

    /**
     * Because emptied entries are always removed, a non-empty map means at least one session still
     * holds some command.
     */
    public boolean hasConfUICommands() {
        return !handlersByCmd.isEmpty();
    }

    public void clearConfUICommands() {
        ZMLog.i(TAG, "clearConfUICommands, session=");

        if (!ZmAppUtils.isMainThread()) {
            throw new IllegalThreadStateException(
                    "clearConfUICommands is not called from main thread");
        }

        if (parent != null && handler != null && !handlersByCmd.isEmpty()) {
            // keySet is a live view, so it is forwarded before the clear below; clearing first
            // would hand the parent an empty set and leave this node's handler registered above.
            parent.removeConfUICommands(handler, handlersByCmd.keySet());
        }

        handlersByCmd.clear();
    }
}
