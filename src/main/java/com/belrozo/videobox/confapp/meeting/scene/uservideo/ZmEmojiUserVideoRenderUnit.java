/*
 * Overlays an emoji reaction bitmap on a user's video tile as an extra render image in slot
 * INDEX_EMOJI, and adds the reaction's text to the tile's accessibility description. mIsEmojiSet
 * and mEmojiAccText change together, and only when the image is added or removed, so they describe
 * what is on screen. Once the base subscribe succeeds, the unit registers itself with the shared
 * video emoji controller, and it unregisters when unsubscribed. After subscribing and after each
 * render info update, it asks that controller to check the reaction for this unit.
 */
package com.belrozo.videobox.confapp.meeting.scene.uservideo;

import android.graphics.Bitmap;

import com.belrozo.videobox.confapp.meeting.reaction.IVideoEmojiContainer;
import com.belrozo.videobox.confapp.meeting.reaction.ZmEmojiReactionMgr;
import com.belrozo.videobox.confapp.meeting.reaction.ZmVideoEmojiController;
import com.belrozo.videobox.confapp.meeting.reaction.ZmVideoEmojiParam;
import com.belrozo.videobox.confapp.meeting.scene.ZmRenderUnitArea;
import com.belrozo.videobox.confui.VideoRenderUnitUtils;

public class ZmEmojiUserVideoRenderUnit extends ZmUserVideoRenderUnit
        implements IVideoEmojiContainer {
    private static final String TAG = "ZmEmojiUserVideoRenderU";
    /**
     * Render image slot for the emoji; adding and removing must use the same index to address the
     * same image.
     */
    private static final int INDEX_EMOJI = 10;

    private String mEmojiAccText = "";

    private boolean mIsEmojiSet;

    public ZmEmojiUserVideoRenderUnit(int scene, int fixedIndex, int subType, int extraArg) {
        super(scene, fixedIndex, subType, extraArg);
    }

    public ZmEmojiUserVideoRenderUnit(int scene, int fixedIndex, int subType) {
        super(scene, fixedIndex, subType);
    }

    @Override
    public String getAccessibilityDescription() {
        // The separator is appended even when no reaction is shown, so the result then ends in ",
        // ".
        StringBuilder sb = new StringBuilder(super.getAccessibilityDescription());
        sb.append(", ");
        sb.append(mEmojiAccText);
        return sb.toString();
    }

    @Override
    public long getEmojiUserId() {
        return getUserId();
    }

    @Override
    public boolean removeVideoEmojiReaction() {
        // Having nothing to remove counts as success, so callers may call this repeatedly.
        if (!mIsEmojiSet) {
            return true;
        }
        // When removal fails, the flag and text are left unchanged, so a later call tries again.
        if (removeRenderImage(INDEX_EMOJI)) {
            mEmojiAccText = "";
            mIsEmojiSet = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean showVideoEmojiReaction(ZmVideoEmojiParam videoEmojiParam) {
        // The text is stored only once the image has been added, so it matches what is shown.
        ZmVideoEmojiController videoEmojiCtrl = ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl();
        // The bitmap is requested at the tile's current width and height.
        Bitmap videoEmojiReactionBitmap = videoEmojiCtrl.getVideoEmojiReactionBitmap(videoEmojiParam,
                mRenderUnitArea.getWidth(), mRenderUnitArea.getHeight(), false);
        // With no bitmap the method returns early and leaves any earlier reaction state untouched.
        if (videoEmojiReactionBitmap == null) {
            return false;
        }
        // 65537: alignment flags for the emoji image inside the render area
        long aspectRatio = addRenderImage(videoEmojiReactionBitmap,
                VideoRenderUnitUtils.computeAlignedRect(mRenderUnitArea.getWidth(),
                        mRenderUnitArea.getHeight(),
                        videoEmojiReactionBitmap.getWidth(),
                        videoEmojiReactionBitmap.getHeight(),
                        65537),
                INDEX_EMOJI);
        // A nonzero result from addRenderImage counts as success; on zero the text is cleared too.
        mIsEmojiSet = aspectRatio != 0;
        mEmojiAccText = mIsEmojiSet ? videoEmojiParam.getAccText() : "";

        return mIsEmojiSet;
    }

    @Override
    protected boolean subscribe(long shareSourceId) {
        if (!super.subscribe(shareSourceId)) {
            return false;
        }
        // Registration happens only after the base subscribe succeeds, and the check runs once the
        // unit is registered.
        ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().registerContainer(this);
        ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().checkShowVideoEmojiReaction(this);
        return true;
    }

    @Override
    protected boolean unsubscribe(boolean killDataSource) {
        if (!super.unsubscribe(killDataSource)) {
            return false;
        }
        // The reaction image is removed only when the data source is killed, while the controller
        // registration is dropped in both cases.
        if (killDataSource) {
            removeVideoEmojiReaction();
        }
        ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().unregisterContainer(this);
        return true;
    }

    @Override
    public void updateRenderInfo(ZmRenderUnitArea renderUnitArea) {
        super.updateRenderInfo(renderUnitArea);

        // Runs after the base update, so the check sees the new render info.
        ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().checkShowVideoEmojiReaction(this);
    }

}
