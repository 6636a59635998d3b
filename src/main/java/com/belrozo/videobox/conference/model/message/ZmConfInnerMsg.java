package com.belrozo.videobox.conference.model.message;

/** A message between the sessions of one activity; the type is read as getMsgType() or getType(). */
public class ZmConfInnerMsg<T> {
    private final ZmConfInnerMsgType msgType;
    private final T data;
    public ZmConfInnerMsg(ZmConfInnerMsgType msgType, T data) { this.msgType = msgType; this.data = data; }
    public ZmConfInnerMsgType getMsgType() { return msgType; }
    public ZmConfInnerMsgType getType() { return msgType; }
    public T getData() { return data; }
    @Override
    public String toString() { return "ZmConfInnerMsg{type=" + msgType + ", data=" + data + '}'; }
}
