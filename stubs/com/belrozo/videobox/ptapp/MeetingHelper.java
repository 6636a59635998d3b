package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's scheduled-meeting store: meetings by number.
import com.belrozo.videobox.ptapp.MeetingInfoProtos.MeetingInfoProto;
import java.util.HashMap;
import java.util.Map;

public class MeetingHelper {
    private final Map<Long, MeetingInfoProto> meetings = new HashMap<>();
    public void putMeetingItem(MeetingInfoProto m) { meetings.put(m.getMeetingNumber(), m); }
    public MeetingInfoProto getMeetingItemByNumber(long number) { return meetings.get(number); }
}
