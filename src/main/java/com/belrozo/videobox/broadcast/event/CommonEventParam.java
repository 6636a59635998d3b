/*
 * Wraps an int event code and an opaque byte payload so both can travel in a Parcel. CREATOR calls
 * the Parcel constructor, which reads them back in the order writeToParcel wrote them.
 */
package com.belrozo.videobox.broadcast.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CommonEventParam implements Parcelable {

    int event;
    byte[] content;

    public CommonEventParam(int event, byte[] content) {
        this.event = event;
        // The array is stored as given, not copied, so the caller and this object share it. Later
        // edits show in getContent and in the next parcel write.
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public int getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "ZmPtCommonEventParam{" +
                "event=" + event +
                ", content=" + Arrays.toString(content) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.event);
        // A null array is written with a length of -1, which createByteArray turns back into null.
        dest.writeByteArray(this.content);
    }

    protected CommonEventParam(Parcel in) {
        this.event = in.readInt();
        this.content = in.createByteArray();
    }

    public static final Parcelable.Creator<CommonEventParam> CREATOR = new Parcelable.Creator<CommonEventParam>() {
        @Override
        public CommonEventParam createFromParcel(Parcel source) {
            return new CommonEventParam(source);
        }

        @Override
        public CommonEventParam[] newArray(int size) {
            return new CommonEventParam[size];
        }
    };
}
