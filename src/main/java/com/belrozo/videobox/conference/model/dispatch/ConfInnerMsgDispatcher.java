/*
 * Registers inner-message handlers through four abstract methods. Each takes one handler and
 * either a set of types or a single type. The short add and remove defaults only forward to them,
 * so an implementer supplies the four long-named methods.
 */
package com.belrozo.videobox.conference.model.dispatch;

import com.belrozo.videobox.conference.model.handler.ConfInnerMsgHandler;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import java.util.Set;

/** Where inner-message handlers register. The helpers call add/remove, the node implements the long names. */
public interface ConfInnerMsgDispatcher {
    void addConfInnerMsgTypes(ConfInnerMsgHandler handler, Set<ZmConfInnerMsgType> types);
    void removeConfInnerMsgTypes(ConfInnerMsgHandler handler, Set<ZmConfInnerMsgType> types);
    void addConfInnerMsgType(ConfInnerMsgHandler handler, ZmConfInnerMsgType type);
    void removeConfInnerMsgType(ConfInnerMsgHandler handler, ZmConfInnerMsgType type);
    /**
     * The overload is chosen from the static type of the second argument. A Set picks this one and
     * a single enum constant picks the single-type one. A bare null matches both and does not
     * compile without a cast.
     */
    default void add(ConfInnerMsgHandler handler, Set<ZmConfInnerMsgType> types) { addConfInnerMsgTypes(handler, types); }
    default void remove(ConfInnerMsgHandler handler, Set<ZmConfInnerMsgType> types) { removeConfInnerMsgTypes(handler, types); }
    default void add(ConfInnerMsgHandler handler, ZmConfInnerMsgType type) { addConfInnerMsgType(handler, type); }
    default void remove(ConfInnerMsgHandler handler, ZmConfInnerMsgType type) { removeConfInnerMsgType(handler, type); }
}
