/*
 * A process-wide holder for the current conference screen's video scene manager and share
 * component; the screen sets them, and other code reads them through getInstance.
 */
package com.belrozo.videobox.confapp.component;

import android.graphics.Bitmap;
import com.belrozo.videobox.view.video.AbsVideoSceneMgr;

/** The parts of the current conference screen (its video scene manager and share part), set by that screen. */
public class ZMConfComponentMgr {
    private static final ZMConfComponentMgr INSTANCE = new ZMConfComponentMgr();
    private AbsVideoSceneMgr videoSceneMgr;
    private ZmBaseConfShareComponent shareComponent;
    public static ZMConfComponentMgr getInstance() { return INSTANCE; }
    public void setAbsVideoSceneMgr(AbsVideoSceneMgr mgr) { videoSceneMgr = mgr; }
    public AbsVideoSceneMgr getAbsVideoSceneMgr() { return videoSceneMgr; }
    public void setConfShareComponent(ZmBaseConfShareComponent c) { shareComponent = c; }
    public ZmBaseConfShareComponent getConfShareComponent() { return shareComponent; }
    /**
     * Returns false while no share component is set; otherwise returns whatever the component's
     * shareCameraPicture reports.
     */
    public boolean switchToShareCameraPicture(Bitmap picture) { return shareComponent != null && shareComponent.shareCameraPicture(picture); }
}
