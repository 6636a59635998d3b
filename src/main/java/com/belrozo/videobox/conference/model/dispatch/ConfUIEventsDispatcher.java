/*
 * Mirrors the inner-message dispatcher for UI command types. An implementer writes the four
 * long-named add and remove methods for sets and single types. The short add and remove defaults
 * forward to them, picked by whether a Set or a single command type is passed.
 */
package com.belrozo.videobox.conference.model.dispatch;

import com.belrozo.videobox.conference.model.handler.ConfUIEventHandler;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import java.util.Set;

/** Where UI handlers register for command types. The helpers call add/remove, the node implements the long names. */
public interface ConfUIEventsDispatcher {
    void addConfUICommands(ConfUIEventHandler handler, Set<ZmConfUICmdType> types);
    void removeConfUICommands(ConfUIEventHandler handler, Set<ZmConfUICmdType> types);
    void addConfUICommand(ConfUIEventHandler handler, ZmConfUICmdType type);
    void removeConfUICommand(ConfUIEventHandler handler, ZmConfUICmdType type);
    /**
     * Passing a Set<ZmConfUICmdType> selects this overload. Passing one constant selects the
     * single-command form below.
     */
    default void add(ConfUIEventHandler handler, Set<ZmConfUICmdType> types) { addConfUICommands(handler, types); }
    default void remove(ConfUIEventHandler handler, Set<ZmConfUICmdType> types) { removeConfUICommands(handler, types); }
    default void add(ConfUIEventHandler handler, ZmConfUICmdType type) { addConfUICommand(handler, type); }
    default void remove(ConfUIEventHandler handler, ZmConfUICmdType type) { removeConfUICommand(handler, type); }
}
