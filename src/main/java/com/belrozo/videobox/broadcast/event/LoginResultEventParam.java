/*
 * Holds a login outcome (a success flag, a URL action string and a screen name) and marshals it
 * through a Parcel. writeToParcel and the protected Parcel constructor used by CREATOR must keep
 * the same order: byte, string, string.
 */
package com.belrozo.videobox.broadcast.event;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResultEventParam implements Parcelable {

    boolean isLoginSuccess;
    String urlAction;
    String screenName;

    public LoginResultEventParam(boolean isLoginSuccess, String urlAction, String screenName) {
        this.isLoginSuccess = isLoginSuccess;
        this.urlAction = urlAction;
        // Either string may be null. writeString and readString carry null through the parcel, so
        // callers of getUrlAction and getScreenName should expect it.
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getUrlAction() {
        return urlAction;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    @Override
    public String toString() {
        return "ZmPtLoginResultEventParam{" +
                "isLoginSuccess=" + isLoginSuccess +
                ", urlAction='" + urlAction + '\'' +
                ", screenName='" + screenName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is encoded as one byte, 1 for success and 0 otherwise. On read, any nonzero
        // byte means success.
        dest.writeByte(this.isLoginSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.urlAction);
        dest.writeString(this.screenName);
    }

    protected LoginResultEventParam(Parcel in) {
        this.isLoginSuccess = in.readByte() != 0;
        this.urlAction = in.readString();
        this.screenName = in.readString();
    }

    public static final Parcelable.Creator<LoginResultEventParam> CREATOR = new Parcelable.Creator<LoginResultEventParam>() {
        @Override
        public LoginResultEventParam createFromParcel(Parcel source) {
            return new LoginResultEventParam(source);
        }

        @Override
        public LoginResultEventParam[] newArray(int size) {
            return new LoginResultEventParam[size];
        }
    };
}
