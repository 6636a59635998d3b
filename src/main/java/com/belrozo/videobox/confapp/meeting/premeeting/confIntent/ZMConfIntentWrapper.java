/*
 * Packs a join or start request into a Parcelable so it can travel in intents and bundles, and
 * builds the intent that opens ConfActivity with the action "start" or "join".
 */
package com.belrozo.videobox.confapp.meeting.premeeting.confIntent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import com.belrozo.videobox.ConfActivity;

/** What the conference screen is opened for: join or start, the meeting number, password, name and link. */
public class ZMConfIntentWrapper implements Parcelable {
    public static final int ACTION_JOIN = 1, ACTION_START = 2;
    public final int action;
    public final long sessionKey;
    public final String meetingNo, password, screenName, vanityId, topic, extend;

    public ZMConfIntentWrapper(int action, long sessionKey, String meetingNo, String password, String screenName,
                               String vanityId, String topic, String extend) {
        this.action = action; this.sessionKey = sessionKey; this.meetingNo = meetingNo; this.password = password;
        this.screenName = screenName; this.vanityId = vanityId; this.topic = topic; this.extend = extend;
    }
    protected ZMConfIntentWrapper(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them (int, long, then six
        // strings); Java evaluates the arguments left to right, so the two methods must change
        // together.
        this(in.readInt(), in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }
    public Intent createIntent(Context context) {
        // Only ACTION_START gives "start"; any other action value, ACTION_JOIN included, gives
        // "join". None of the fields are put on the intent here.
        return new Intent(context, ConfActivity.class).setAction(action == ACTION_START ? "start" : "join");
    }
    @Override public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel d, int flags) {
        d.writeInt(action); d.writeLong(sessionKey); d.writeString(meetingNo); d.writeString(password);
        d.writeString(screenName); d.writeString(vanityId); d.writeString(topic); d.writeString(extend);
    }
    public static final Creator<ZMConfIntentWrapper> CREATOR = new Creator<ZMConfIntentWrapper>() {
        @Override public ZMConfIntentWrapper createFromParcel(Parcel in) { return new ZMConfIntentWrapper(in); }
        @Override public ZMConfIntentWrapper[] newArray(int size) { return new ZMConfIntentWrapper[size]; }
    };
}
