package com.belrozo.videobox.conference.model;

import com.belrozo.videobox.conference.model.message.ConfNativeMsg;

/** Takes the messages of the native conference engine. */
public interface ConfNativeMsgListener {
    <T> boolean onConfNativeMsg(ConfNativeMsg<T> msg);
}
