package com.belrozo.videobox.conference.model.handler;

import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;

/** Receives the inner messages it registered for. */
public interface ConfInnerMsgHandler {
    default <T> boolean handleInnerMsg(ZmConfInnerMsg<T> msg) { return false; }
}
