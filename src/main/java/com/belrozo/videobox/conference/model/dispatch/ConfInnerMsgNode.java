/*
 * Keeps a tree of nodes that route inner conference messages by type, each node mapping a message
 * type to the handlers registered for it. When a session registers types on a node, that node
 * registers its own handler with its parent for the same types, so registrations climb toward the
 * root. Removal climbs only for types this node has just emptied. Mutating calls must run on the
 * main thread, and lookups return a copy or null.
 */
package com.belrozo.videobox.conference.model.dispatch;

import com.belrozo.videobox.conference.model.handler.ConfInnerMsgHandler;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAppUtils;
import us.zoom.androidlib.utils.ZmCollectionsUtils;

/**
 * 
 * ConfInnerMsgNode类是{@link ConfInnerMsgDispatcher}接口的实现
 *
 */
public class ConfInnerMsgNode implements ConfInnerMsgDispatcher {

	private static final String TAG = "ZmConfInnerMsgNode";
	/**
	 * 父节点
	 */
	private ConfInnerMsgNode parent;
	/**
	 * 会话事件处理
	 */
	private ConfInnerMsgHandler handler;

	/**
	 * HashMap(type & session set)，按消息类型保存处理者集合
	 */
	private HashMap<ZmConfInnerMsgType, HashSet<ConfInnerMsgHandler>> handlersByType = new HashMap<>();

	/**
	 * A null parent or a null handler stops all forwarding, so such a node acts as a root; with
	 * both set, this node's handler stands in for all of its sessions in the parent.
	 */
	public ConfInnerMsgNode(ConfInnerMsgNode parent, ConfInnerMsgHandler handler) {
		this.parent = parent;
		this.handler = handler;
	}

	/**
	 * 添加会话事件
	 * @param session
	 * @param types
	 */
	@Override
	public void addConfInnerMsgTypes(ConfInnerMsgHandler session, Set<ZmConfInnerMsgType> types) {
		ZMLog.i(TAG, "addConfInnerMsgTypes, handler=" + session);
		// 是否主线程
		if (!ZmAppUtils.isMainThread()) {
			// The maps are plain HashMaps with no locking, so these checks keep every change on
			// the main thread; the exception is unchecked and reaches the caller.
			throw new IllegalThreadStateException(
					"addConfInnerMsgTypes is not called from main thread");
		}
		// 数组是否非空
		if (ZmCollectionsUtils.isCollectionEmpty(types)) {
			return;
		}

		// 遍历types，hashMap中的session集合
		for (ZmConfInnerMsgType type : types) {
			HashSet<ConfInnerMsgHandler> sessions = handlersByType.get(type);
			if (sessions == null) {
				sessions = new HashSet<>();
				handlersByType.put(type, sessions);
			}
			// The set is created and filled in the same step, so no entry is ever empty; a session
			// already present is ignored by the HashSet.
			sessions.add(session);
		}
		// 如果父节点和handler都非空，则添加到父节点中
		if (this.parent != null && this.handler != null) {
			// The whole types set is forwarded, including types the parent already maps to this
			// handler; the parent's HashSet drops the duplicates.
			this.parent.addConfInnerMsgTypes(this.handler, types);
		}
	}

	/**
	 * 删除会话
	 * @param session
	 * @param types
	 */
	@Override
	public void removeConfInnerMsgTypes(ConfInnerMsgHandler session, Set<ZmConfInnerMsgType> types) {
		ZMLog.i(TAG, "removeConfInnerMsgTypes, handler=" + session);
		// 是否主线程
		if (!ZmAppUtils.isMainThread()) {
			throw new IllegalThreadStateException(
					"removeConfInnerMsgTypes is not called from main thread");
		}
		// 数组是否为空
		if (ZmCollectionsUtils.isCollectionEmpty(types)) {
			return;
		}
		// 遍历删除
		HashSet<ZmConfInnerMsgType> emptyTypes = new HashSet<>();
		// Example: if s1 and s2 both hold type A, removing s1 leaves {s2}, so the parent is not
		// called; removing s2 then empties A, drops its entry and sends {A} up with this node's
		// handler.
		for (ZmConfInnerMsgType type : types) {
			HashSet<ConfInnerMsgHandler> sessions = handlersByType.get(type);
			if (sessions != null && !sessions.isEmpty()) {

				sessions.remove(session);
				if (sessions.isEmpty()) {
					handlersByType.remove(type);
					emptyTypes.add(type);
				}
			}
		}

		if (!emptyTypes.isEmpty() && this.parent != null && this.handler != null) {
			this.parent.removeConfInnerMsgTypes(this.handler, emptyTypes);
		}
	}

	/**
	 * 移除会话事件
	 * @param session
	 * @param type
	 */
	@Override
	public void removeConfInnerMsgType(ConfInnerMsgHandler session, ZmConfInnerMsgType type) {
		ZMLog.i(TAG, "removeConfInnerMsgType, handler=" + session);
		// 是否主线程
		if (!ZmAppUtils.isMainThread()) {
			throw new IllegalThreadStateException(
					"removeConfInnerMsgType is not called from main thread");
		}
		HashSet<ConfInnerMsgHandler> sessions = handlersByType.get(type);
		if (sessions == null || sessions.isEmpty()) {
			// 对应数组为空就返回
			return;
		}
		// 删除会话事件
		sessions.remove(session);
		// Only removing the last session for this type takes this node's handler off the parent.
		if (sessions.isEmpty()) {
			handlersByType.remove(type);
			if (this.parent != null && this.handler != null) {
				this.parent.removeConfInnerMsgType(this.handler, type);
			}
		}
	}

	/**
	 * 添加会话事件
	 * @param session
	 * @param type
	 */
	@Override
	public void addConfInnerMsgType(ConfInnerMsgHandler session, ZmConfInnerMsgType type) {
		ZMLog.i(TAG, "addConfInnerMsgType, handler=" + session);
		// 是否主线程
		if (!ZmAppUtils.isMainThread()) {
			throw new IllegalThreadStateException(
					"addConfInnerMsgType is not called from main thread");
		}

		HashSet<ConfInnerMsgHandler> sessions = handlersByType.get(type);
		if (sessions == null) {
			sessions = new HashSet<>();
			handlersByType.put(type, sessions);
		}
		sessions.add(session);

		if (this.parent != null && this.handler != null) {
			this.parent.addConfInnerMsgType(this.handler, type);
		}
	}

	/**
	 * 获取所有的会话事件处理
	 * @param type cmdType
	 * @return
	 */
	public HashSet<ConfInnerMsgHandler> getConfInnerEventHandlers(
			ZmConfInnerMsgType type) {
		HashSet<ConfInnerMsgHandler> ret = handlersByType.get(type);
		if (ret != null && !ret.isEmpty()) {
			ZMLog.i(TAG, "getConfInnerEventHandlers, type=%s handlers size=%d",
					type.name(), ret.size());
			// A copy is returned, so later registration changes do not alter the set the caller
			// iterates.
			return new HashSet<>(ret);
		}
		// Null rather than an empty set means no handler, so callers must check for it.
		return null;
	}

	/**
	 * 清空所有消息类型
	 */
	public void clearConfInnerMsgTypes() {
		ZMLog.i(TAG, "clearConfInnerMsgTypes, handler");
		if (!ZmAppUtils.isMainThread()) {
			throw new IllegalThreadStateException(
					"clearConfInnerMsgTypes is not called from main thread");
		}

		if (this.parent != null && this.handler != null
				&& !handlersByType.isEmpty()) {
			// keySet is a live view of the map, so it has to go to the parent before the clear
			// below; cleared first, it would be empty and the parent would keep this node's
			// handler.
			this.parent.removeConfInnerMsgTypes(this.handler, handlersByType.keySet());

		}
		handlersByType.clear();
	}
}
