/*
 * Carries an int type and a string payload across processes as a Parcelable; writeToParcel and the
 * Parcel constructor must keep the same order, int first, then the string.
 */
package com.belrozo.videobox.broadcast.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An event the meeting process broadcasts to the app process: 0 ask to leave, 7 show the rating prompt. */
public class BroadcastEvent implements Parcelable {
    private final int type;
    private final String data;
    public BroadcastEvent(int type, String data) { this.type = type; this.data = data; }
    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone would misread every
     * event.
     */
    protected BroadcastEvent(Parcel in) { type = in.readInt(); data = in.readString(); }
    public int getType() { return type; }
    public String getData() { return data; }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(type); dest.writeString(data); }
    public static final Creator<BroadcastEvent> CREATOR = new Creator<BroadcastEvent>() {
        @Override public BroadcastEvent createFromParcel(Parcel in) { return new BroadcastEvent(in); }
        @Override public BroadcastEvent[] newArray(int size) { return new BroadcastEvent[size]; }
    };
}
