/*
 * Pairs an integer status with a call id string and sends them through a Parcel as an int followed
 * by a string. The protected constructor reads them back in that order when CREATOR unparcels the
 * object.
 */
package com.belrozo.videobox.broadcast.event;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallEvent implements Parcelable {

    int status;
    String callId;

    public SipCallEvent(int status, String callId) {
        this.status = status;
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ZmSipCallEvent{" +
                "status=" + status +
                ", callId='" + callId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.callId);
    }

    /**
     * If these reads were swapped relative to writeToParcel, the status would be read from string
     * data. Keep both methods in step when adding fields.
     */
    protected SipCallEvent(Parcel in) {
        this.status = in.readInt();
        this.callId = in.readString();
    }

    public static final Parcelable.Creator<SipCallEvent> CREATOR = new Parcelable.Creator<SipCallEvent>() {
        @Override
        public SipCallEvent createFromParcel(Parcel source) {
            return new SipCallEvent(source);
        }

        @Override
        public SipCallEvent[] newArray(int size) {
            return new SipCallEvent[size];
        }
    };
}
