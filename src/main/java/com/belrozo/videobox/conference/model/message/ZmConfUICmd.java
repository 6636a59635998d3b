package com.belrozo.videobox.conference.model.message;

/** The UI command as handed to the handlers; the command type is read as getCmdType() or getType(). */
public class ZmConfUICmd<T> extends ConfUICommand<T> {
    public ZmConfUICmd(ZmConfUICmdType type, T data) { super(type, data); }
    public ZmConfUICmdType getCmdType() { return getType(); }
}
