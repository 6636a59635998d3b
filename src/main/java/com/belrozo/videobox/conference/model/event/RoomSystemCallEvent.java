/*
 * Call notification that holds an integer event code, a long result and whether a meeting is
 * active, all fixed at construction.
 */
package com.belrozo.videobox.conference.model.event;

public class RoomSystemCallEvent {

    private final int event;
    private final long result;
    private final boolean activeMeeting;

    /**
     * The codes are stored as given, with no mapping or validation. result is a long while event
     * is only an int.
     */
    public RoomSystemCallEvent(int event, long result, boolean activeMeeting) {
        this.event = event;
        this.result = result;
        this.activeMeeting = activeMeeting;
    }

    public int getEvent() {
        return event;
    }

    public long getResult() {
        return result;
    }

    public boolean isActiveMeeting() {
        return activeMeeting;
    }

    @Override
    public String toString() {
        return "ZmRoomSystemCallEvent{" +
                "event=" + event +
                ", result=" + result +
                ", isActiveMeeting=" + activeMeeting +
                '}';
    }
}
