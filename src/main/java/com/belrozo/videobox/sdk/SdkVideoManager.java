/*
 * Keeps, per integer session id, the render units drawn into one GL view: a capture unit, a
 * preview, an active-video unit, a share unit and a map of per-user units, all held in VideoSlot
 * records inside one shared map of a lazily built singleton. createCaptureUnit is the only method
 * that adds a slot, so it must run for a session before the start methods, which store their new
 * unit into that existing slot. Start methods turn percentage layouts into pixel rectangles, build
 * the unit through the conference video or share manager, configure it and call onCreate. Update
 * methods reapply layout and styling, destroy methods tear units down, and removeSession drops the
 * whole slot. setVideoVisible and subscribeActiveVideo decide which unit renders as active and
 * which user the active unit follows.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confstatus.ConfStatusMgr;
import com.belrozo.videobox.confstatus.VideoStatusMgr;
import com.belrozo.videobox.confui.VideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.internal.SdkVideoUnit;
import us.zoom.internal.jni.helper.ZoomMeetingSDKMeetingHelper;
import us.zoom.sdk.MobileRTCRenderInfo;
import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;

public class SdkVideoManager {

    /**
     * Built on the first getInstance call, whose constructor runs SdkVideoUnit.initialize before
     * any unit exists.
     */
    private static SdkVideoManager instance;

    /**
     * Per-session record; each unit it holds stays here until a destroy method releases it and
     * nulls the field or clears the map.
     */
    class VideoSlot {

        /**
         * Written only by setVideoVisible; a new slot starts as visible.
         */
        boolean visible = true;

        /**
         * Marks the slot that owns the single active video; destroy methods clear it when the unit
         * they tear down reported isActive, and setVideoVisible sets it or hands it to another
         * slot.
         */
        boolean active = false;

        SdkVideoUnit captureUnit;

        SdkVideoUnit previewUnit;

        SdkVideoUnit activeUnit;

        ShareRendererUnit shareUnit;

        /**
         * Keyed by the user id given to startUserVideo; a present key means that user already has
         * a unit in this slot, so a second start for the same user is refused.
         */
        Map<Long, SdkVideoUnit> userUnits = new HashMap<Long, SdkVideoUnit>();
    }
    /**
     * Slots are added only by createCaptureUnit and removed by removeSession or destroyAll; being
     * a HashMap, loops over it follow no fixed session order.
     */
    private Map<Integer, VideoSlot> sessions = new HashMap<Integer, SdkVideoManager.VideoSlot>();

    private SdkVideoManager() {
        SdkVideoUnit.initialize();
    }

    /**
     * Synchronized so two threads reaching first use together cannot build two managers.
     */
    public synchronized static SdkVideoManager getInstance() {
        if (instance == null) {
            instance = new SdkVideoManager();
        }

        return instance;
    }

    private boolean hasActiveUnit(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }
        if (session.activeUnit == null) {
            return false;
        }

        return true;
    }

    /**
     * The capture unit is not counted, so a share unit can still start in a slot that holds only a
     * capture unit.
     */
    private boolean hasAnyUnit(int sessionId) {
        return hasPreviewUnit(sessionId) || hasActiveUnit(sessionId)
                || hasUserUnits(sessionId) || hasShareUnit(sessionId);
    }

    private boolean hasUserUnits(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }
        if (session.userUnits.size() > 0) {
            return true;
        }

        return false;
    }

    private boolean hasPreviewUnit(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }
        if (session.previewUnit != null) {
            return true;
        }

        return false;
    }
    private boolean hasShareUnit(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }
        if (session.shareUnit != null) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when the video manager is missing, when the slot already has an active or
     * share unit, or while the conference has started, because createVideoUnit yields null then.
     */
    public boolean startActiveVideo(MobileRTCVideoUnitRenderInfo renderInfo,
            int viewportHeight, int viewportWidth, int sessionId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        // Only an active or share unit blocks this; a preview and user units may exist beside it.
        if (hasActiveUnit(sessionId) || hasShareUnit(sessionId)) {
            return false;
        }

        // The conversion also clamps the caller's percentage fields in place.
        RendererUnitInfo active = toRendererUnitInfo(renderInfo, viewportHeight, viewportWidth);

        SdkVideoUnit activeUnit = createVideoUnit(active, viewportHeight, viewportWidth, sessionId);
        if (activeUnit == null) {
            return false;
        }
        // For session 3 the unit is named ActiveVideo_3.
        activeUnit.setUnitName("ActiveVideo_" + sessionId);
        activeUnit.setUserNameVisible(renderInfo.is_username_visible, false);
        activeUnit.setBorderVisible(renderInfo.is_border_visible);
        activeUnit.setBackgroundColor(renderInfo.backgroud_color);
        activeUnit.setShowAudioOff(renderInfo.is_show_audio_off);

        videoObj.setAspectMode(activeUnit.getRendererInfo(), renderInfo.aspect_mode);
        activeUnit.onCreate();

        subscribeActiveVideo(activeUnit);
        // Stores into the slot fetched from the map, so createCaptureUnit must already have added
        // one for this session.
        sessions.get(sessionId).activeUnit = activeUnit;
        return true;
    }

    /**
     * Gated like startActiveVideo, except that only an existing preview or share unit blocks it;
     * the preview sets no user-name visibility and follows no remote user, binding to the default
     * camera instead.
     */
    public boolean startPreview(MobileRTCVideoUnitRenderInfo renderInfo, int viewportHeight,
            int viewportWidth, int sessionId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        if (hasPreviewUnit(sessionId) || hasShareUnit(sessionId)) {
            return false;
        }

        RendererUnitInfo preview = toRendererUnitInfo(renderInfo, viewportHeight, viewportWidth);

        SdkVideoUnit previewUnit = createVideoUnit(preview, viewportHeight, viewportWidth, sessionId);
        if (previewUnit == null) {
            return false;
        }

        previewUnit.setUnitName("MyPreview_" + sessionId);
        previewUnit.setBorderVisible(renderInfo.is_border_visible);
        previewUnit.setBackgroundColor(renderInfo.backgroud_color);
        previewUnit.setShowAudioOff(renderInfo.is_show_audio_off);

        videoObj.setAspectMode(previewUnit.getRendererInfo(), renderInfo.aspect_mode);
        previewUnit.onCreate();

        // The camera is bound only after onCreate has run, and the unit is stored last.
        previewUnit.setCamera(VideoUtils.getDefaultCamera());
        sessions.get(sessionId).previewUnit = previewUnit;

        return true;
    }

    /**
     * Does nothing when there is no slot or no active unit, yet the percentages in renderInfo are
     * clamped either way because the conversion runs first; geometry is updated before styling and
     * aspect mode are reapplied.
     */
    public void updateActiveVideo(MobileRTCVideoUnitRenderInfo renderInfo,
            int viewportHeight, int viewportWidth, int sessionId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return;
        }

        RendererUnitInfo active = toRendererUnitInfo(renderInfo, viewportHeight, viewportWidth);

        VideoSlot session = sessions.get(sessionId);
        if (session != null) {
            SdkVideoUnit activeUnit = session.activeUnit;
            if (activeUnit != null) {
                activeUnit.updateUnitInfo(viewportHeight, viewportWidth, active);
                session.activeUnit.setUserNameVisible(renderInfo.is_username_visible, false);
                session.activeUnit.setBorderVisible(renderInfo.is_border_visible);
                session.activeUnit.setBackgroundColor(renderInfo.backgroud_color);
                session.activeUnit.setShowAudioOff(renderInfo.is_show_audio_off);
                // re set the aspect mode
                videoObj.setAspectMode(session.activeUnit.getRendererInfo(), renderInfo.aspect_mode);
            }
        }
    }

    /**
     * Reapplies geometry, border, background and aspect mode only; the audio-off setting stays as
     * startPreview set it.
     */
    public void updatePreview(MobileRTCVideoUnitRenderInfo renderInfo, int viewportHeight,
            int viewportWidth, int sessionId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return;
        }

        RendererUnitInfo active = toRendererUnitInfo(renderInfo, viewportHeight, viewportWidth);

        VideoSlot session = sessions.get(sessionId);
        if (session != null) {
            SdkVideoUnit previewUnit = session.previewUnit;
            if (previewUnit != null) {
                previewUnit.updateUnitInfo(viewportHeight, viewportWidth, active);
                session.previewUnit.setBorderVisible(renderInfo.is_border_visible);
                session.previewUnit.setBackgroundColor(renderInfo.backgroud_color);
                // re set the aspect mode
                videoObj.setAspectMode(session.previewUnit.getRendererInfo(), renderInfo.aspect_mode);
            }
        }
    }

    /**
     * Released through the video manager rather than the stop, clear and onDestroy sequence of the
     * other units; when that manager is missing, the field is kept.
     */
    public void destroyCaptureUnit(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        if (session.captureUnit == null) {
            return;
        }

        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return;
        }

        videoObj.destroyVideoUnit(session.captureUnit);
        session.captureUnit = null;
    }

    /**
     * Stops the video, clears the renderer and destroys the unit in that order, then drops the
     * reference; the slot's active flag is left as it was.
     */
    public void destroyPreview(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        SdkVideoUnit previewUnit = session.previewUnit;
        if (previewUnit == null) {
            return;
        }

        previewUnit.stopVideo();
        previewUnit.clearRenderer();
        previewUnit.onDestroy();
        session.previewUnit = null;
    }

    /**
     * The share unit only needs onDestroy; a missing slot or unit makes this a no-op.
     */
    public void destroyShare(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return ;
        }

        ShareRendererUnit shareUnit = session.shareUnit;
        if (shareUnit == null) {
            return ;
        }

        shareUnit.onDestroy();
        session.shareUnit = null;
    }

    public boolean hasCaptureUnit(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }

        if (session.captureUnit == null) {
            return false;
        }

        return true;
    }

    /**
     * Tears down every user unit and then empties the map; if one of them held the active video,
     * the slot gives up its active flag so setVideoVisible can later hand it on. Null values are
     * skipped but still removed by the clear.
     */
    public void destroyUserVideos(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        for (Map.Entry<Long, SdkVideoUnit> entry : session.userUnits.entrySet()) {
            SdkVideoUnit unit = entry.getValue();
            if (unit == null) {
                continue;
            }

            unit.stopVideo();
            unit.clearRenderer();
            unit.onDestroy();
            if (unit.isActive()) {
                session.active = false;
            }
        }

        session.userUnits.clear();
    }

    /**
     * Reports whether any slot currently holds the active video; null slot values are skipped.
     */
    private boolean hasAnyVisibleVideo() {
        for (Map.Entry<Integer, VideoSlot> entry : sessions.entrySet()) {
            VideoSlot slot = entry.getValue();
            if (slot != null && slot.active) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same teardown order as the other units; clearing the slot's active flag when this unit was
     * the active one lets setVideoVisible pick a new owner later.
     */
    public void destroyActiveVideo(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        SdkVideoUnit activeUnit = session.activeUnit;
        if (activeUnit != null) {
            activeUnit.stopVideo();
            activeUnit.clearRenderer();
            activeUnit.onDestroy();
            if (activeUnit.isActive()) {
                session.active = false;
            }

            session.activeUnit = null;
        }
    }

    /**
     * Each slot goes through removeSession, so capture units are freed too, not just the units
     * destroyUnits handles.
     */
    public void destroyAll() {
        // removeSession() removes from the map, so iterate over a copy of the keys
        for (Integer sessionId : new ArrayList<Integer>(sessions.keySet())) {
            removeSession(sessionId);
        }

        sessions.clear();
    }

    /**
     * Frees every unit except the capture unit and keeps the slot in the map, so start methods can
     * run again for this session; removeSession is the full teardown.
     */
    public void destroyUnits(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        destroyActiveVideo(sessionId);
        destroyPreview(sessionId);
        destroyUserVideos(sessionId);
        destroyShare(sessionId);
    }

    /**
     * In each slot, rebinds the first user unit whose key isSameUser matches against the local
     * node id, by calling setUser again with that key; further matches in the same slot are left
     * alone.
     */
    public void refreshMyselfVideo() {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfStatus confStatusObj = confMgr.getConfStatusObj();
        if (confStatusObj == null) {
            return;
        }

        CmmUser myself = confMgr.getMyself();
        if (myself == null) {
            return;
        }

        // The cast keeps only the low 32 bits of the node id.
        int nodeId = (int) myself.getNodeId();
        for (VideoSlot slot : sessions.values()) {
            if (slot == null || slot.userUnits == null) {
                continue;
            }

            for (Map.Entry<Long, SdkVideoUnit> entry : slot.userUnits.entrySet()) {
                if (confStatusObj.isSameUser(1, nodeId, 1, entry.getKey())) {
                    SdkVideoUnit unit = entry.getValue();
                    unit.setUser(entry.getKey());
                    break;
                }
            }
        }
    }

    /**
     * Refused when this user already has a unit in the slot, when a share unit is present, when
     * the video manager is missing, or while the conference has started. The unit gets video type
     * 0, whereas subscribeActiveVideo gives the active unit type 1.
     */
    public boolean startUserVideo(MobileRTCVideoUnitRenderInfo renderInfo,
            int viewportHeight, int viewportWidth, int sessionId, long param) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        boolean hasUserVideo = hasUserVideo(sessionId, param);

        if (hasUserVideo || hasShareUnit(sessionId)) {
            return false;
        }

        RendererUnitInfo active = toRendererUnitInfo(renderInfo, viewportHeight, viewportWidth);

        SdkVideoUnit activeUnit = createVideoUnit(active, viewportHeight, viewportWidth, sessionId);
        if (activeUnit == null) {
            return false;
        }
        activeUnit.setVideoType(0);
        // For session 2 and param 16778240 the name is Video_2_16778240.
        activeUnit.setUnitName("Video_" + sessionId + "_" + param);
        activeUnit.setUserNameVisible(renderInfo.is_username_visible, false);
        activeUnit.setBorderVisible(renderInfo.is_border_visible);
        activeUnit.setBackgroundColor(renderInfo.backgroud_color);
        activeUnit.setShowAudioOff(renderInfo.is_show_audio_off);

        videoObj.setAspectMode(activeUnit.getRendererInfo(), renderInfo.aspect_mode);
        activeUnit.onCreate();
        // The user is bound after onCreate, then the unit is stored under the same key, which
        // again needs the slot to exist.
        activeUnit.setUser(param);

        sessions.get(sessionId).userUnits.put(param, activeUnit);

        return true;
    }

    /**
     * Does nothing when the slot or this user's unit is missing or its stored value is null, but
     * the percentages are still clamped first.
     */
    public void updateUserVideo(MobileRTCVideoUnitRenderInfo renderInfo, int viewportHeight,
            int viewportWidth, int sessionId, long param) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return;
        }

        RendererUnitInfo active = toRendererUnitInfo(renderInfo, viewportHeight, viewportWidth);

        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        if (!session.userUnits.containsKey(param)) {
            return;
        }

        SdkVideoUnit activeUnit = session.userUnits.get(param);
        if (activeUnit != null) {
            activeUnit.updateUnitInfo(viewportHeight, viewportWidth, active);
            activeUnit.setUserNameVisible(renderInfo.is_username_visible, false);
            activeUnit.setBorderVisible(renderInfo.is_border_visible);
            activeUnit.setBackgroundColor(renderInfo.backgroud_color);
            activeUnit.setShowAudioOff(renderInfo.is_show_audio_off);

            videoObj.setAspectMode(activeUnit.getRendererInfo(), renderInfo.aspect_mode);
        }
    }

    /**
     * Returns null once ConfStatusMgr reports the conference as started, which makes every start
     * method fail then; otherwise the video manager builds the unit with false as the first
     * argument, where createCaptureUnit passes true.
     */
    private SdkVideoUnit createVideoUnit(RendererUnitInfo active
            , int viewportHeight, int viewportWidth, int sessionId) {
        if (ConfStatusMgr.getInstance().isConfStarted()) {
            return null;
        }

        return (SdkVideoUnit) ConfMgr.getInstance().getVideoObj().createVideoUnit(false, viewportHeight, viewportWidth, active, sessionId);
    }

    /**
     * Rebinds the first user unit in this slot whose key isSameUser matches against userId, by
     * calling setUser with that key; a missing slot or conference status makes it a no-op.
     */
    private void refreshUserUnit(long userId, int sessionId) {
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (confStatusObj == null) {
            return;
        }

        VideoSlot slot = sessions.get(sessionId);
        if (slot == null || slot.userUnits == null) {
            return;
        }

        for (Map.Entry<Long, SdkVideoUnit> entry : slot.userUnits.entrySet()) {
            if (confStatusObj.isSameUser(1, userId, 1, entry.getKey())) {
                SdkVideoUnit unit = entry.getValue();
                unit.setUser(entry.getKey());

                break;
            }
        }
    }

    /**
     * Tears down this user's unit and removes its key even when the stored value is null; an
     * unknown slot or user is a no-op.
     */
    public void destroyUserVideo(long userId, int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        if (!session.userUnits.containsKey(userId)) {
            return;
        }

        SdkVideoUnit activeUnit = session.userUnits.get(userId);
        if (activeUnit != null) {
            activeUnit.stopVideo();
            activeUnit.clearRenderer();
            activeUnit.onDestroy();
            if (activeUnit.isActive()) {
                session.active = false;
            }
        }

        session.userUnits.remove(userId);
    }

    /**
     * Returns the share unit's renderer handle, or -1 when the video manager is missing, the slot
     * already has a preview, active, user or share unit, or no share unit can be built. The
     * rectangle arrives already in pixels, so no percentage clamping happens here, and the slot
     * must already exist for the final store.
     */
    public long startShareUnit(RendererUnitInfo renderInfo
            , int viewportHeight, int viewportWidth, int sessionId, long shareSource) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return -1;
        }

        if (hasAnyUnit(sessionId)) {
            return -1;
        }

        ShareRendererUnit shareUnit = createShareUnit(renderInfo, viewportHeight
                        , viewportWidth, sessionId);
        if (shareUnit == null) {
            return -1;
        }

        shareUnit.onCreate();
        shareUnit.setShareSource(shareSource);

        sessions.get(sessionId).shareUnit = shareUnit;

        return shareUnit.getRendererInfo();
    }

    /**
     * Runs the destroyUnits sequence plus the capture unit, then removes the key even when the
     * slot was null or absent.
     */
    public void removeSession(int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session != null) {
            destroyActiveVideo(sessionId);
            destroyPreview(sessionId);
            destroyUserVideos(sessionId);
            destroyShare(sessionId);
            destroyCaptureUnit(sessionId);
        }

        sessions.remove(sessionId);
    }

    /**
     * Gated like createVideoUnit on the conference not having started, and also returns null when
     * the share manager is missing.
     */
    private ShareRendererUnit createShareUnit(
            RendererUnitInfo renderInfo
            , int viewportHeight
            , int viewportWidth
            , int sessionId) {
        if (ConfStatusMgr.getInstance().isConfStarted()) {
            return null;
        }

        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        if (shareObj == null) {
            return null;
        }

        ShareRendererUnit unit = shareObj.createSDKShareUnit(viewportHeight, viewportWidth
                , renderInfo, sessionId);

        return unit;
    }

    /**
     * Returns 0, not the -1 that startShareUnit uses, when the slot or share unit is missing;
     * otherwise the handle read after the update.
     */
    public long updateShareUnit(RendererUnitInfo renderInfo, int viewportHeight, int viewportWidth, int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return 0;
        }

        if (session.shareUnit == null) {
            return 0;
        }

        session.shareUnit.updateUnitInfo(renderInfo, viewportHeight, viewportWidth);

        return sessions.get(sessionId).shareUnit.getRendererInfo();
    }

    /**
     * Forwards the new GL view size to every unit the slot holds, capture, preview, active, share
     * and each non-null user unit, so all of them lay out against the same viewport; a missing
     * slot makes it a no-op.
     */
    public void notifyViewSizeChanged(int height, int width, int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return ;
        }

        SdkVideoUnit videoUnit = session.captureUnit;
        if (videoUnit != null) {
            videoUnit.onGLViewSizeChanged(height, width);
        }

        videoUnit = session.previewUnit;
        if (videoUnit != null) {
            videoUnit.onGLViewSizeChanged(height, width);
        }

        videoUnit = session.activeUnit;
        if (videoUnit != null) {
            videoUnit.onGLViewSizeChanged(height, width);
        }

        ShareRendererUnit shareUnit = session.shareUnit;
        if (shareUnit != null) {
            shareUnit.onGLViewSizeChanged(height, width);
        }

        RenderUnit unit;
        for (Map.Entry<Long, SdkVideoUnit> entry : session.userUnits.entrySet()) {
            unit = entry.getValue();
            if (unit == null) {
                continue;
            }

            unit.onGLViewSizeChanged(height, width);
        }
    }

    /**
     * In each slot, calls reset on the first user unit whose key isMyself matches; slots without
     * such a unit are untouched.
     */
    public void resetMyselfUnit() {
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (confStatusObj == null) {
            return;
        }


        for (Map.Entry<Integer, VideoSlot> entry : sessions.entrySet()) {
            VideoSlot slot = entry.getValue();
            if (slot == null || slot.userUnits == null) {
                continue;
            }

            for (Map.Entry<Long, SdkVideoUnit> userUnitEntry : slot.userUnits.entrySet()) {
                long nodeId = userUnitEntry.getKey();
                if (confStatusObj.isMyself(nodeId)) {
                    SdkVideoUnit unit = userUnitEntry.getValue();
                    unit.reset();
                    break;
                }
            }
        }
    }

    /**
     * The only path that creates a slot: fails while the conference is started, when the video
     * manager is missing or when no unit comes back, and in those cases adds no slot. The capture
     * unit uses a fixed RendererUnitInfo instead of a percentage layout.
     */
    public boolean createCaptureUnit(int viewportHeight, int viewportWidth, int sessionId) {
        if (ConfStatusMgr.getInstance().isConfStarted()) {
            return false;
        }

        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        RendererUnitInfo fullWindowRendererInfo = new RendererUnitInfo(0, 0, 1, 1);
        SdkVideoUnit localPreview = (SdkVideoUnit) videoObj.createVideoUnit(true, viewportHeight, viewportWidth, fullWindowRendererInfo, sessionId);
        if (localPreview == null) {
            return false;
        }

        // An existing slot is reused so its other units survive; a missing key or a null value
        // gets a fresh slot, and the put stores it either way.
        VideoSlot session = new VideoSlot();
        if (sessions.containsKey(sessionId) && sessions.get(sessionId) != null) {
            session = sessions.get(sessionId);
        }

        session.captureUnit = localPreview;
        sessions.put(sessionId, session);

        return true;
    }

    /**
     * Same walk as resetMyselfUnit, but clears the on-hold state of the local user's first
     * matching unit in each slot.
     */
    public void resetMyselfHold() {
        CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
        if (confStatusObj == null) {
            return;
        }


        for (Map.Entry<Integer, VideoSlot> entry : sessions.entrySet()) {
            VideoSlot slot = entry.getValue();
            if (slot == null || slot.userUnits == null) {
                continue;
            }

            for (Map.Entry<Long, SdkVideoUnit> userUnitEntry : slot.userUnits.entrySet()) {
                long nodeId = userUnitEntry.getKey();
                if (confStatusObj.isMyself(nodeId)) {
                    SdkVideoUnit unit = userUnitEntry.getValue();
                    unit.setOnHold(false);
                    break;
                }
            }
        }
    }

    private boolean hasUserVideo(int sessionId, long userId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }

        return session.userUnits.containsKey(userId);
    }

    /**
     * Passes the region straight to the share unit; a missing slot or share unit makes it a no-op.
     */
    public void setShareRegion(int x, int y, int width, int height, int sessionId) {
        VideoSlot session = sessions.get(sessionId);
        if (session == null) {
            return;
        }

        if (session.shareUnit == null) {
            return;
        }

        session.shareUnit.setShareRegion(x, y, width, height);
    }

    /**
     * Clamps each of the four percentages to 0..100 by writing back into the caller's object, so
     * the caller sees the clamped values afterwards; for example xPercent -5 becomes 0, and
     * widthPercent 140 becomes 100, which gives the full 1080 px on a viewport 1080 wide.
     */
    private RendererUnitInfo toRendererUnitInfo(MobileRTCRenderInfo renderInfo, int viewportHeight,
            int viewportWidth) {
        if (renderInfo.xPercent < 0) {
            renderInfo.xPercent = 0;
        } else if (renderInfo.xPercent > 100) {
            renderInfo.xPercent = 100;
        }

        if (renderInfo.yPercent < 0) {
            renderInfo.yPercent = 0;
        } else if (renderInfo.yPercent > 100) {
            renderInfo.yPercent = 100;
        }

        if (renderInfo.widthPercent < 0) {
            renderInfo.widthPercent = 0;
        } else if (renderInfo.widthPercent > 100) {
            renderInfo.widthPercent = 100;
        }

        if (renderInfo.heightPercent < 0) {
            renderInfo.heightPercent = 0;
        } else if (renderInfo.heightPercent > 100) {
            renderInfo.heightPercent = 100;
        }

        // The percentages are clamped above, so each result lies between 0 and the viewport size.
        // Integer division truncates: xPercent 25 with viewportWidth 1080 gives x = 270, and
        // widthPercent 33 with 1080 gives 35640 / 100 = 356.
        int x = renderInfo.xPercent * viewportWidth / 100;
        int y = renderInfo.yPercent * viewportHeight / 100;
        int w = renderInfo.widthPercent * viewportWidth / 100;
        int h = renderInfo.heightPercent * viewportHeight / 100;

        return new RendererUnitInfo(x, y, w, h);
    }

    /**
     * Chooses which user the active unit follows and sets video type 1 whenever it follows one.
     * Without a user list it follows user value 1, but only in auto-subscribe mode. In a view-only
     * meeting it proceeds only when the last-video value is nonzero, then uses 1; otherwise one
     * client means nothing to follow, and two clients mean following the peer's node id when a
     * peer is found.
     */
    private void subscribeActiveVideo(SdkVideoUnit activeUnit) {
        long lastVideoNodeId = VideoStatusMgr.getInstance().getLastVideoTime();
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmUserList cmmUserList = confMgr.getUserList();
        if (cmmUserList == null) {
            if (ZoomMeetingSDKMeetingHelper.getInstance().isAutoSubscribeActiveVideo()) {
                activeUnit.setVideoType(1);
                activeUnit.setUser(1L);
            }
            return;
        }

        int cntUser = confMgr.getClientWithoutOnHoldUserCount(true);
        if (confMgr.isViewOnlyMeeting()) {
            if (lastVideoNodeId == 0) {
                return;
            }

            lastVideoNodeId = 1;
        } else {
            if (cntUser == 1) {
                // select none as no other users.
                return;
            }

            if (cntUser == 2) {
                CmmUser peerUser = cmmUserList.getPeerUser(false, true);
                if (peerUser != null) {
                    lastVideoNodeId = peerUser.getNodeId();
                }
            }
        }

        // Example: three clients, manual mode off and a positive last-video value give
        // setUser(1L), while two clients with a peer of node id 16778240 give setUser(16778240). A
        // view-only meeting with two clients also takes the cntUser == 2 branch and follows 1.
        if (lastVideoNodeId > 0 && activeUnit != null) {
            activeUnit.setVideoType(1);
            VideoSessionMgr videoSessionMgr = confMgr.getVideoObj();
            if (cntUser == 2) {
                activeUnit.setUser(lastVideoNodeId);
            } else {
                if (videoSessionMgr != null && videoSessionMgr.isManualMode()) {
                    activeUnit.setUser(videoSessionMgr.getSelectedUser());
                } else {
                    activeUnit.setUser(1L);
                }
            }
        }
    }

    /**
     * Applies a visibility change to one slot and, in single-active-video mode, decides whether
     * that slot takes over the active video. Both cases first call onIdle on the slot's active
     * unit and each user unit; hiding also marks them inactive and clears the slot's active flag.
     */
    public void setVideoVisible(int sessionId, boolean visible) {
        VideoSlot video = sessions.get(sessionId);
        if (video == null) {
            return;
        }

        video.visible = visible;

        if (video.activeUnit != null) {
            video.activeUnit.onIdle();
            if (!visible) {
                video.activeUnit.setActive(false);
            }
        }

        // Among user units, the one reporting isPreview and the first other one in HashMap order
        // become fallback candidates; the slot's previewUnit field takes no part in this.
        SdkVideoUnit thePreviewUnit = null, theFirstUserUnit = null;
        for (Map.Entry<Long, SdkVideoUnit> entry : video.userUnits.entrySet()) {
            SdkVideoUnit unit = entry.getValue();
            if (unit == null) {
                continue;
            }

            unit.onIdle();
            if (!visible) {
                unit.setActive(false);
            }

            if (unit.isPreview()) {
                thePreviewUnit = unit;
            } else {
                if (theFirstUserUnit == null) {
                    theFirstUserUnit = unit;
                }
            }
        }

        if (!visible) {
            video.active = false;
        }

        // Outside single-active-video mode nothing beyond the idle and hide steps happens.
        if (ZoomMeetingSDKMeetingHelper.getInstance().isSingleActiveVideoMode()) {
            boolean selected = false;
            int maxHeight = 0;
            VideoSlot oldActiveSlot = null;
            SdkVideoUnit oldActiveUnit = null;
            // Only the first slot that currently holds the active video is considered;
            // its tallest active user unit (or else its active unit) is the one to hand over from.
            for (VideoSlot session : sessions.values()) {
                if (!session.active) {
                    continue;
                }

                if (session.activeUnit != null) {
                    maxHeight = session.activeUnit.getHeight();
                }
                oldActiveUnit = session.activeUnit;

                if (session.userUnits != null) {
                    // Takes the first active user unit taller than the active unit's height, or
                    // than 0 when the slot has no active unit, and stops there without looking for
                    // a taller one.
                    for (SdkVideoUnit unit : session.userUnits.values()) {
                        if (!unit.isActive()) {
                            continue;
                        }

                        if (unit.getHeight() > maxHeight) {
                            maxHeight = unit.getHeight();
                            oldActiveUnit = unit;
                            break;
                        }
                    }
                }

                oldActiveSlot = session;
                selected = true;
                break;
            }

            // A hidden slot only gives up the active video; it never claims it.
            if (!visible) {
                return;
            }

            // The slot already owns the active video, so nothing changes.
            if (video.active) {
                return;
            }

            // With no slot active, this slot claims the active video through the first candidate
            // that exists: its active unit, then the preview-flagged user unit, then the first
            // other user unit.
            if (!selected) {
                if (video.activeUnit != null) {
                    video.activeUnit.setActive(true);
                    video.active = true;
                } else if (thePreviewUnit != null) {
                    thePreviewUnit.setActive(true);
                    video.active = true;
                } else if (theFirstUserUnit != null) {
                    theFirstUserUnit.setActive(true);
                    video.active = true;
                }

                return;
            }

            // Otherwise only that same first existing candidate is tried, and it wins only when
            // strictly taller than the current owner. Example: owner 400 px high and candidate 600
            // px, so the old slot and unit are deactivated and this slot becomes active; a 400 px
            // candidate changes nothing, and no other candidate is tried.
            if (video.activeUnit != null) {
                if (video.activeUnit.getHeight() > maxHeight) {
                    video.activeUnit.setActive(true);
                    video.active = true;
                    if (oldActiveSlot != null) {
                        oldActiveSlot.active = false;
                    }

                    if (oldActiveUnit != null) {
                        oldActiveUnit.setActive(false);
                    }
                }
            } else if (thePreviewUnit != null) {
                if (thePreviewUnit.getHeight() > maxHeight) {
                    thePreviewUnit.setActive(true);
                    video.active = true;
                    if (oldActiveSlot != null) {
                        oldActiveSlot.active = false;
                    }

                    if (oldActiveUnit != null) {
                        oldActiveUnit.setActive(false);
                    }
                }
            } else if (theFirstUserUnit != null) {
                if (theFirstUserUnit.getHeight() > maxHeight) {
                    theFirstUserUnit.setActive(true);
                    video.active = true;
                    if (oldActiveSlot != null) {
                        oldActiveSlot.active = false;
                    }

                    if (oldActiveUnit != null) {
                        oldActiveUnit.setActive(false);
                    }
                }
            }

            return;
        }
    }

    /**
     * Re-runs the subscription choice for the slot's active unit, so it follows the current user
     * count, view-only state and manual selection; no slot or no active unit makes it a no-op.
     */
    public void refreshActiveVideo(int sessionId) {
        VideoSlot videoSlot = sessions.get(sessionId);
        if (videoSlot == null) {
            return;
        }

        SdkVideoUnit activeUnit = videoSlot.activeUnit;
        if (activeUnit != null) {
            subscribeActiveVideo(activeUnit);
        }
    }

    /**
     * Recomputes the active unit's subscription before rebinding this user's unit in the same
     * slot.
     */
    public void refreshVideoUnits(long userId, int sessionId) {
        refreshActiveVideo(sessionId);
        refreshUserUnit(userId, sessionId);
    }
    /**
     * Log tag used by showAllVideos.
     */
    private static final String TAG = "SdkVideoManager";

    /**
     * Runs refreshVideoUnits for each listed user, so the active unit's subscription is recomputed
     * once per entry and an empty list skips it. Afterwards a nonzero share source is set again to
     * its own value on the slot's share unit.
     */
    public void showAllVideos(int sessionId, List<Long> userList) {
        for (Long userId : userList) {
            ZMLog.d(TAG, "checkShowAllVideos:" + userId);
            refreshVideoUnits(userId.longValue(), sessionId);
        }
        VideoSlot videoSlot = sessions.get(sessionId);
        if (videoSlot == null) {
            return;
        }
        if (videoSlot.shareUnit != null && videoSlot.shareUnit.getShareSource() != 0) {
            videoSlot.shareUnit.setShareSource(videoSlot.shareUnit.getShareSource());
        }
    }


}
