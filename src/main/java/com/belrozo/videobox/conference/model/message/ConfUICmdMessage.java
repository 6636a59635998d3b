package com.belrozo.videobox.conference.model.message;

/** A UI command that conference logic sends through ConfContextManager.sendUICmd to every attached activity. */
public class ConfUICmdMessage<T> extends ConfUICommand<T> {
    public ConfUICmdMessage(ZmConfUICmdType type, T data) { super(type, data); }
}
