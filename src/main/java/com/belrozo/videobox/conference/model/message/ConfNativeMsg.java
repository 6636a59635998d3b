package com.belrozo.videobox.conference.model.message;

/** A message from the native engine: its type and its payload. */
public class ConfNativeMsg<T> {
    private final ZmConfNativeMsgType msgType;
    private final T data;
    public ConfNativeMsg(ZmConfNativeMsgType msgType, T data) { this.msgType = msgType; this.data = data; }
    public ZmConfNativeMsgType getMsgType() { return msgType; }
    public T getData() { return data; }
    @Override
    public String toString() { return "ConfNativeMsg{type=" + msgType + ", data=" + data + '}'; }
}
