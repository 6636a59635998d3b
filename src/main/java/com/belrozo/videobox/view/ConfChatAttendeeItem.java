package com.belrozo.videobox.view;

/** An attendee as the meeting chat lists them. */
public class ConfChatAttendeeItem {
    public String name;
    public String jid;
    public long nodeID;
    public ConfChatAttendeeItem(String name, String jid, long nodeID) { this.name = name; this.jid = jid; this.nodeID = nodeID; }
}
