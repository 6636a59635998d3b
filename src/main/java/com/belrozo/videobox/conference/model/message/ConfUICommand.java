/*
 * An immutable pairing of a command type with its payload. It is the common base of ZmConfUICmd
 * and ConfUICmdMessage.
 */
package com.belrozo.videobox.conference.model.message;

/** A UI command with its payload. */
public class ConfUICommand<T> {
    private final ZmConfUICmdType type;
    private final T data;
    public ConfUICommand(ZmConfUICmdType type, T data) { this.type = type; this.data = data; }
    public ZmConfUICmdType getType() { return type; }
    public T getData() { return data; }
    @Override
    public String toString() { return getClass().getSimpleName() + "{type=" + type + ", data=" + data + '}'; }
}
