package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's signed-in user profile.
public class PTUserProfile {
    private final String userName;
    public String userId;
    private final boolean joinMeetingByTicketEnable;
    public PTUserProfile(String userName, boolean joinMeetingByTicketEnable) { this.userName = userName; this.joinMeetingByTicketEnable = joinMeetingByTicketEnable; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public boolean isJoinMeetingByTicketEnable() { return joinMeetingByTicketEnable; }
}
