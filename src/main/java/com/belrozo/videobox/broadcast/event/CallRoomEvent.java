/*
 * Carries an event code, a long result and an active-meeting flag between Android components as a
 * Parcelable. writeToParcel flattens the three fields, and CREATOR rebuilds them through the
 * protected Parcel constructor, which reads them in the same order.
 */
package com.belrozo.videobox.broadcast.event;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRoomEvent implements Parcelable {

    private int event;
    private long result;
    private boolean isActiveMeeting;

    public CallRoomEvent(int event, long result, boolean isActiveMeeting) {
        this.event = event;
        this.result = result;
        this.isActiveMeeting = isActiveMeeting;
    }

    public int getEvent() {
        return event;
    }

    public long getResult() {
        return result;
    }

    public boolean isActiveMeeting() {
        return isActiveMeeting;
    }

    @Override
    public String toString() {
        return "ZmCallRoomEvent{" +
                "event=" + event +
                ", result=" + result +
                ", isActiveMeeting=" + isActiveMeeting +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.event);
        dest.writeLong(this.result);
        // The flag goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isActiveMeeting ? (byte) 1 : (byte) 0);
    }

    protected CallRoomEvent(Parcel in) {
        // Reads must follow writeToParcel's order exactly (int, long, byte). Reordering either
        // side would shift every later field. Any nonzero byte reads back as true.
        this.event = in.readInt();
        this.result = in.readLong();
        this.isActiveMeeting = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CallRoomEvent> CREATOR = new Parcelable.Creator<CallRoomEvent>() {
        @Override
        public CallRoomEvent createFromParcel(Parcel source) {
            return new CallRoomEvent(source);
        }

        @Override
        public CallRoomEvent[] newArray(int size) {
            return new CallRoomEvent[size];
        }
    };
}
