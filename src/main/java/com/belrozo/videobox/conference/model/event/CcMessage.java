/*
 * Immutable message record holding an id, text content and a long time value, all fixed in the
 * constructor and read through getters.
 */
package com.belrozo.videobox.conference.model.event;

public class CcMessage {

    private final String msgId;
    private final String content;
    private final long time;

    public CcMessage(String msgId, String content, long time) {
        this.msgId = msgId;
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null' and an empty
        // value as ''.
        return "ZmCcMessage{"
                + "mMsgID='" + msgId + '\''
                + ", mContent='" + content + '\''
                + ", mTime=" + time
                + '}';
    }
}
