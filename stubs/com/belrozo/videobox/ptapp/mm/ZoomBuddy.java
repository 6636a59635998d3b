package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat contact.
public class ZoomBuddy {
    private final String jid;
    public boolean auditRobot, contactCanChat = true, zoomRoom;
    public int e2eAbility;
    public ZoomBuddy(String jid) { this.jid = jid; }
    public String getJid() { return jid; }
    public boolean isAuditRobot() { return auditRobot; }
    public boolean isContactCanChat() { return contactCanChat; }
    public boolean isZoomRoom() { return zoomRoom; }
    public int getE2EAbility(int myOption) { return e2eAbility; }
}
