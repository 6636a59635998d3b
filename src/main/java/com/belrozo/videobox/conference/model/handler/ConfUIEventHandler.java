/*
 * Every callback has a default that returns false, meaning not handled. An implementer overrides
 * only the ones it needs and returns true when it consumed the event.
 */
package com.belrozo.videobox.conference.model.handler;

import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.model.event.ChatMessage;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import java.util.LinkedList;
import java.util.List;

/** Receives the UI commands it registered for; each returns whether it handled the command. */
public interface ConfUIEventHandler {
    /**
     * T is taken from the command's payload type. The default ignores the command.
     */
    default <T> boolean handleUICommand(ZmConfUICmd<T> cmd) { return false; }
    default boolean onUserEvents(boolean isLargeGroup, int type, List<UserEventInfo> userEvents) { return false; }
    /**
     * The parameter order differs from onUserEvents: type comes before isLargeGroup here.
     */
    default boolean onUsersStatusChanged(int type, boolean isLargeGroup, int cmd, List<Long> userIds) { return false; }
    default boolean onUserStatusChanged(int confInstType, int cmd, long userId, int action) { return false; }
    default boolean onChatMessagesReceived(boolean isLargeGroup, LinkedList<ChatMessage> messages) { return false; }
}
