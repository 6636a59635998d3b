/*
 * Gives SDK code control over the conference video scenes and a handle on the current conference
 * activity. Each scene method fetches the current AbsVideoSceneMgr from ZMConfComponentMgr on
 * every call and returns quietly when there is none. Resume, suspend and reset act only on a
 * NormalVideoSceneMgr.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.ConfActivityNormal;
import com.belrozo.videobox.conference.helper.ConfActivityHelper;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.view.video.AbsVideoSceneMgr;
import com.belrozo.videobox.view.video.NormalVideoSceneMgr;

import java.lang.ref.SoftReference;


public class VideoSceneBridge {
    private static volatile VideoSceneBridge instance;
    /**
     * A soft reference lets the garbage collector reclaim the activity under memory pressure, so
     * get() may return null even after setActivity.
     */
    private SoftReference<ConfActivityNormal> activityRef;

    public static VideoSceneBridge getInstance() {
        if (instance == null) {
            synchronized (VideoSceneBridge.class) {
                if (instance == null) {
                    instance = new VideoSceneBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Null clears the held reference and drops it.
     */
    public void setActivity(ConfActivityNormal activity) {
        if (activity != null) {
            activityRef = new SoftReference<ConfActivityNormal>(activity);
        } else {
            if (activityRef != null) {
                activityRef.clear();
            }
            activityRef = null;
        }
    }

    public void resumeVideoScene() {
        AbsVideoSceneMgr mgr = ZMConfComponentMgr.getInstance().getAbsVideoSceneMgr();
        if (mgr == null) {
            return;
        }
        // Resumes only a manager that is neither active nor released, so this method never resumes
        // a released manager.
        if (!mgr.isActive() && !mgr.isReleased()) {
            if (mgr instanceof NormalVideoSceneMgr) {
                ((NormalVideoSceneMgr) mgr).resumeScenes();
            }
        }
    }

    public void suspendVideoScene() {
        AbsVideoSceneMgr mgr = ZMConfComponentMgr.getInstance().getAbsVideoSceneMgr();
        if (mgr == null) {
            return;
        }
        // Skips the call when the manager reports that it is already suspended.
        if (!mgr.isSuspended()) {
            if (mgr instanceof NormalVideoSceneMgr) {
                ((NormalVideoSceneMgr) mgr).suspendScenes();
            }
        }
    }

    public void disableSceneMode() {
        AbsVideoSceneMgr mgr = ZMConfComponentMgr.getInstance().getAbsVideoSceneMgr();
        if (mgr == null) {
            return;
        }
        mgr.setSceneModeEnabled(false);
    }

    public void enableSceneMode() {
        AbsVideoSceneMgr mgr = ZMConfComponentMgr.getInstance().getAbsVideoSceneMgr();
        if (mgr == null) {
            return;
        }
        mgr.setSceneModeEnabled(true);
    }

    public void resetSceneLayout() {
        AbsVideoSceneMgr mgr = ZMConfComponentMgr.getInstance().getAbsVideoSceneMgr();
        // instanceof is false for null, so no separate null check is needed.
        if (mgr instanceof NormalVideoSceneMgr) {
            ((NormalVideoSceneMgr) mgr).switchToScene(0);
        }
    }

    public void releaseActivity() {
        // Does nothing when no activity was set or when it has been reclaimed.
        if (activityRef != null && activityRef.get() != null) {
            ConfActivityHelper.release(activityRef.get());
        }
    }
}
