package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's meeting-info protobuf message (fields the tracker reads).
public final class MeetingInfoProtos {
    private MeetingInfoProtos() { }

    public static final class MeetingInfoProto {
        public enum MeetingType { NORMAL, REPEAT }
        private final long meetingNumber;
        private final MeetingType type;
        private final boolean hostVideoOff, attendeeVideoOff, canJoinBeforeHost, usePmiAsMeetingID;
        private final String meetingHostID, timeZoneId;
        private final long startTime;
        private final int duration;

        public MeetingInfoProto(long meetingNumber, MeetingType type, boolean hostVideoOff, boolean attendeeVideoOff,
                                boolean canJoinBeforeHost, boolean usePmiAsMeetingID, String meetingHostID,
                                long startTime, int duration, String timeZoneId) {
            this.meetingNumber = meetingNumber; this.type = type; this.hostVideoOff = hostVideoOff;
            this.attendeeVideoOff = attendeeVideoOff; this.canJoinBeforeHost = canJoinBeforeHost;
            this.usePmiAsMeetingID = usePmiAsMeetingID; this.meetingHostID = meetingHostID;
            this.startTime = startTime; this.duration = duration; this.timeZoneId = timeZoneId;
        }
        public long getMeetingNumber() { return meetingNumber; }
        public MeetingType getType() { return type; }
        public boolean getHostVideoOff() { return hostVideoOff; }
        public boolean getAttendeeVideoOff() { return attendeeVideoOff; }
        public boolean getCanJoinBeforeHost() { return canJoinBeforeHost; }
        public boolean getUsePmiAsMeetingID() { return usePmiAsMeetingID; }
        public String getMeetingHostID() { return meetingHostID; }
        public long getStartTime() { return startTime; }
        public int getDuration() { return duration; }
        public String getTimeZoneId() { return timeZoneId; }
    }
}
