package com.belrozo.videobox.confapp.component;

import android.graphics.Bitmap;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confinst.session.ConfInstMgr;

/** The share part of the conference screen: the picture shared from the camera, and who shares now. */
public class ZmBaseConfShareComponent {
    private Bitmap sharedPicture;
    private int activeUserUpdates;
    /** Shares the picture: keeps it and starts sharing on the active conference. */
    public boolean shareCameraPicture(Bitmap picture) {
        ShareSessionMgr share = ConfInstMgr.getInstance().getActiveShareObj();
        if (share == null) return false;
        sharedPicture = picture;
        return share.startShare();
    }
    public Bitmap getSharedPicture() { return sharedPicture; }
    public void onShareActiveUser() { activeUserUpdates++; }
    public int getActiveUserUpdates() { return activeUserUpdates; }
}
