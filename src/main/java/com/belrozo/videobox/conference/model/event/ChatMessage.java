/*
 * Chat message record that names both sender and receiver by a numeric id and a display name. It
 * also holds a message id, content, a time value and a flag for whether the message is the local
 * user's own.
 */
package com.belrozo.videobox.conference.model.event;

public class ChatMessage {

    /**
     * Unlike the other fields this one is not final, though no method here changes it after
     * construction.
     */
    private boolean isMine;
    private final String msgId;
    private final long sender;
    private final String senderDisplayName;
    private final long receiver;
    private final String receiverDisplayName;
    private final String content;
    private final long time;

    /**
     * Arguments are assigned one by one with no checks, so null names or content are kept as
     * given. Sender and receiver are both long, so swapping them still compiles.
     */
    public ChatMessage(boolean isMine, String msgId,
                       long sender, String senderDisplayName,
                       long receiver, String receiverDisplayName,
                       String content, long time) {
        this.isMine = isMine;
        this.msgId = msgId;
        this.sender = sender;
        this.senderDisplayName = senderDisplayName;
        this.receiver = receiver;
        this.receiverDisplayName = receiverDisplayName;
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getReceiver() {
        return receiver;
    }

    public String getReceiverDisplayName() {
        return receiverDisplayName;
    }

    public long getSender() {
        return sender;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public long getTime() {
        return time;
    }

    public boolean isMine() {
        return isMine;
    }

    @Override
    public String toString() {
        // isMine is left out of this text, so two messages that differ only in that flag log
        // identically.
        return "ZmChatMessage{"
                + "mMsgID='" + msgId + '\''
                + ", mSender=" + sender
                + ", mSenderDisplayName='" + senderDisplayName + '\''
                + ", mReceiver=" + receiver
                + ", mReceiverDisplayName='" + receiverDisplayName + '\''
                + ", mContent='" + content + '\''
                + ", mTime=" + time
                + '}';
    }
}
