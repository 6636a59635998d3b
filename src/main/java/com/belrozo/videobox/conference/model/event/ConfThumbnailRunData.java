/*
 * Bundles the inputs of one thumbnail run: an instance type number, a user id, a thumbnail session
 * type and a video scene. Only the constructor sets these values and the getters read them back,
 * although the fields are not declared final.
 */
package com.belrozo.videobox.conference.model.event;

import com.belrozo.videobox.conference.context.uisession.ZmMainThumbnailSession;
import com.belrozo.videobox.view.video.VideoScene;

public class ConfThumbnailRunData {
    private final static String TAG = "ZmConfThumbnailRunData";
    private int mConfInstType;
    private long mUserId;
    private ZmMainThumbnailSession.Type mType;
    private VideoScene mScene;

    /**
     * The type and scene are stored as references, not copies, so later changes to the scene
     * object show through getScene.
     */
    public ConfThumbnailRunData(int confInstType, long userId, ZmMainThumbnailSession.Type type, VideoScene scene) {
        mConfInstType = confInstType;
        this.mUserId = userId;
        this.mType = type;
        this.mScene = scene;
    }

    public int getConfInstType() {
        return mConfInstType;
    }

    public VideoScene getScene() {
        return mScene;
    }

    public ZmMainThumbnailSession.Type getType() {
        return mType;
    }

    public long getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "ZmConfThumbnailRunData{"
                + "mConfInstType=" + mConfInstType
                + ", mUserId=" + mUserId
                + ", mType=" + mType
                + ", mScene=" + mScene
                + '}';
    }
}
