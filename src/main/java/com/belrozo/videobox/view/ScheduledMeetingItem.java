/*
 * Holds one scheduled meeting's details for the list, filled from the meeting info proto by
 * fromMeetingInfo or through plain getters and setters. The setters do no checks and do not link
 * fields to each other. A new item starts with 0 numbers, null strings and false flags.
 */
package com.belrozo.videobox.view;

import com.belrozo.videobox.ptapp.MeetingInfoProtos.MeetingInfoProto;

/** A scheduled meeting as the meeting list shows it. */
public class ScheduledMeetingItem {
    /**
     * After fromMeetingInfo, meetingNo and id hold the same number, but their setters each change
     * only their own field.
     */
    private long meetingNo, startTime;
    /**
     * fromMeetingInfo never sets personalLink, joinMeetingUrl, eventDirectMeetingJoinUrl or
     * joinUrlDomain, so they stay null until their setters run.
     */
    private String id, personalLink, joinMeetingUrl, eventDirectMeetingJoinUrl, joinUrlDomain, hostId, timeZoneId;
    /**
     * fromMeetingInfo also leaves canStartMeetingForMySelf and eventDirectMeeting false; the other
     * flags come from the proto.
     */
    private boolean canStartMeetingForMySelf, eventDirectMeeting, recurring, hostVideoOff, attendeeVideoOff, canJoinBeforeHost, usePmiAsMeetingID;
    private int duration;

    /**
     * Copies the number, type, video settings, join-before-host and PMI flags, host id, start
     * time, duration and time zone straight from the proto, without converting any units.
     */
    public static ScheduledMeetingItem fromMeetingInfo(MeetingInfoProto info) {
        ScheduledMeetingItem item = new ScheduledMeetingItem();
        item.meetingNo = info.getMeetingNumber();
        // The id is the meeting number written in decimal, so 123456789 becomes "123456789".
        item.id = String.valueOf(info.getMeetingNumber());
        // Only the REPEAT meeting type counts as recurring; every other type gives false.
        item.recurring = info.getType() == MeetingInfoProto.MeetingType.REPEAT;
        item.hostVideoOff = info.getHostVideoOff();
        item.attendeeVideoOff = info.getAttendeeVideoOff();
        item.canJoinBeforeHost = info.getCanJoinBeforeHost();
        item.usePmiAsMeetingID = info.getUsePmiAsMeetingID();
        item.hostId = info.getMeetingHostID();
        item.startTime = info.getStartTime();
        item.duration = info.getDuration();
        item.timeZoneId = info.getTimeZoneId();
        return item;
    }

    public long getMeetingNo() { return meetingNo; }
    public void setMeetingNo(long meetingNo) { this.meetingNo = meetingNo; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPersonalLink() { return personalLink; }
    public void setPersonalLink(String link) { personalLink = link; }
    public String getJoinMeetingUrl() { return joinMeetingUrl; }
    public void setJoinMeetingUrl(String url) { joinMeetingUrl = url; }
    public String getmEventDirectMeetingJoinUrl() { return eventDirectMeetingJoinUrl; }
    public void setmEventDirectMeetingJoinUrl(String url) { eventDirectMeetingJoinUrl = url; }
    public String getmJoinUrlDomain() { return joinUrlDomain; }
    public void setmJoinUrlDomain(String domain) { joinUrlDomain = domain; }
    public boolean ismIsCanStartMeetingForMySelf() { return canStartMeetingForMySelf; }
    public void setmIsCanStartMeetingForMySelf(boolean can) { canStartMeetingForMySelf = can; }
    public boolean ismIsEventDirectMeeting() { return eventDirectMeeting; }
    public void setmIsEventDirectMeeting(boolean direct) { eventDirectMeeting = direct; }
    public boolean isRecurring() { return recurring; }
    public void setRecurring(boolean recurring) { this.recurring = recurring; }
    public boolean isHostVideoOff() { return hostVideoOff; }
    public void setHostVideoOff(boolean off) { hostVideoOff = off; }
    public boolean isAttendeeVideoOff() { return attendeeVideoOff; }
    public void setAttendeeVideoOff(boolean off) { attendeeVideoOff = off; }
    public boolean getCanJoinBeforeHost() { return canJoinBeforeHost; }
    public void setCanJoinBeforeHost(boolean can) { canJoinBeforeHost = can; }
    public boolean isUsePmiAsMeetingID() { return usePmiAsMeetingID; }
    public void setUsePmiAsMeetingID(boolean use) { usePmiAsMeetingID = use; }
    public String getHostId() { return hostId; }
    public void setHostId(String hostId) { this.hostId = hostId; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getTimeZoneId() { return timeZoneId; }
    public void setTimeZoneId(String timeZoneId) { this.timeZoneId = timeZoneId; }
}
