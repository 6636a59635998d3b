/*
 * Holds the client's immerse-mode state in one shared instance: whether the mode is on, the host
 * layout id, the crop mode, whether a layout is loaded, and download progress for each layout.
 * Command callbacks and video layout events are ignored while ZmImmersiveMgr reports the mode
 * disabled; otherwise they refresh the mode flag, crop mode and host layout id, and then enable,
 * update or disable the loaded layout. Download results update progressMap and, for the host
 * layout only, re-enter the enable or update path once the package is complete. Every outcome
 * reaches the UI as a ConfUICmdMessage sent through ConfContextManager, and reset() restores the
 * initial values.
 */
package com.belrozo.videobox.confstatus;

import com.belrozo.videobox.confui.VideoUtils;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ZmNativeUIMgr;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveMgr;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.event.VideoLayoutDownloadResult;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import com.belrozo.videobox.conference.model.message.ConfUICmdMessage;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.HashMap;

import us.zoom.androidlib.util.ZMLog;

/**
 * It holds immerse mode status at client side.
 */
public class ImmersiveStatusMgr {
    private static final String TAG = "ZmImmersiveStatusMgr";

    /**
     * Created when the class loads and returned by getInstance, so all callers share this one
     * state.
     */
    private static ImmersiveStatusMgr INSTANCE = new ImmersiveStatusMgr();

    /**
     * -1 means no crop mode has been read yet, so the first layout event with any other value
     * counts as a change and sends IMMERSE_MODE_CROP_CHANGED.
     */
    private int cropMode = -1;

    private boolean isImmerseModeOn = false;
    /**
     * Set to true only in enableImmerseMode after the XML loads, and to false in
     * disableImmerseMode; it decides whether later events update the layout or try to enable it.
     */
    private boolean isLayoutLoaded = false;
    private boolean isSecondaryState = false;
    /**
     * Set when the host layout id changes while a layout is loaded; updateImmerseLayout clears it
     * and sends UPDATE_RELOAD instead of UPDATE.
     */
    private boolean needsReload = false;

    //Do not show version incompatible tips repeatedly
    private boolean versionTipPending = true;

    /**
     * An empty id means no host layout is known yet, and both enable and update return early.
     */
    private String hostLayoutId = "";

    /**
     * Maps a layout id to progress: 1 when a download starts, values from 1 to 100 while it runs,
     * 100 when complete and 0 after a failure.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();

    private ImmersiveStatusMgr() {
    }

    public static ImmersiveStatusMgr getInstance() {
        return INSTANCE;
    }

    public void setSecondaryState(boolean isSecondaryState) {
        this.isSecondaryState = isSecondaryState;
    }

    /**
     * Brings every field back to its initial value, including the version-tip flag, and empties
     * the progress map.
     */
    public void reset() {
        this.cropMode = -1;

        isImmerseModeOn = false;
        isLayoutLoaded = false;
        isSecondaryState = false;
        needsReload = false;

        versionTipPending = true;

        hostLayoutId = "";
        progressMap.clear();
    }

    /**
     * Shows the download bar while the host layout is still downloading.
     */
    private void showDownloadBarIfNeeded() {
        Integer progress = progressMap.get(hostLayoutId);
        if (progress == null) {
            return;
        }

        // Only values strictly between 0 and 100 show the bar, so a failed (0) or finished (100)
        // download shows nothing; for example, the 1 stored by downloadLayout shows it.
        if (progress > 0 && progress < 100) {
            ZMLog.d(TAG, "processConfReady: progress=" + progress);
            ConfContextManager.getInstance().sendUICmd(
                    new ConfUICmdMessage(
                            ZmConfUICmdType.IMMERSE_MODE_SHOW_DOWNLOAD_BAR,
                            null));
        }
    }

    /**
     * Handle Confinstance callback event
     */
    public <T> boolean handleConfCmd(ConfNativeMsg<T> msg, ConfCmdStatus cmdStatus) {
        // Returns true only for command type 185; type 8 refreshes the download bar but still
        // returns false.
        if (ZmImmersiveMgr.getInstance().isImmerseModeDisabled()) {
            return false;
        }

        switch (cmdStatus.getCmdType()) {
            case 8:
                showDownloadBarIfNeeded();
                return false;
            case 185:
                checkImmerseModeState();
                return true;
            default:
                return false;
        }
    }

    /**
     * Syncs the immerse mode flag and disables the loaded layout when the mode is turned off.
     */
    private void checkImmerseModeState() {
        // The flag is read from ConfMgr each time rather than toggled here, so repeated callbacks
        // leave the same result.
        boolean newImmerseModeFlag = ConfMgr.getInstance().isImmerseModeOn();
        isImmerseModeOn = newImmerseModeFlag;

        if (!newImmerseModeFlag) {
            if (isLayoutLoaded) {
                disableImmerseMode();
            }

            // Turning the mode off re-arms the version-incompatible tip, so it can appear once
            // more after the mode is turned back on.
            versionTipPending = true;
        }
    }

    /**
     * Get download progress
     */
    public int getDownloadProgress() {
        // Returns 0 when the host layout has no entry, which includes the case where no host
        // layout id is set.
        Integer integer = progressMap.get(hostLayoutId);
        if (integer == null) {
            return 0;
        }

        return integer;
    }

    /**
     * Get crop mode
     */
    public int getCropMode() {
        return cropMode;
    }

    /**
     * Handle video layout event
     */
    public boolean handleLayoutEvent(int instType, int eventType, long layoutError, int viewType) {
        if (ZmImmersiveMgr.getInstance().isImmerseModeDisabled()) {
            return false;
        }

        // Only event types 85 and 84 are handled and return true; any other event returns false
        // without touching state.
        switch (eventType) {
            case 85:
                onUserSetChanged();
                return true;
            case 84:
                onVideoLayoutChanged();
                return true;
            default:
                return false;
        }
    }

    private void onVideoLayoutChanged() {
        int cropModeNew = ConfMgr.getInstance().getVideoLayoutCropMode();
        if (cropModeNew != cropMode) {
            cropMode = cropModeNew;
            // The virtual background is refreshed before the UI is told that the crop changed.
            VideoUtils.refreshVirtualBackground();
            ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage(ZmConfUICmdType.IMMERSE_MODE_CROP_CHANGED, null));
        }

        String newLayoutId = ConfMgr.getInstance().getHostVideoLayoutID();
        // equals is called on the returned id, so getHostVideoLayoutID must not return null.
        if (!newLayoutId.equals(hostLayoutId)) {
            hostLayoutId = newLayoutId;
            ZmImmersiveMgr.getInstance().getDataMgr().refreshResBasePath(hostLayoutId);

            if (isLayoutLoaded) {
                // No reload happens here; the flag is acted on the next time updateImmerseLayout
                // succeeds.
                needsReload = true;
            }
        }
    }

    /**
     * Clears both user sets in ZmImmersiveMgr, then updates an already loaded layout or tries to
     * enable one.
     */
    private void onUserSetChanged() {
        ZmImmersiveMgr.getInstance().clearEraseBackgroundUserSet();
        ZmImmersiveMgr.getInstance().clearInSceneUserSet();

        if (isLayoutLoaded) {
            updateImmerseLayout();
        } else {
            enableImmerseMode();
        }
    }

    /**
     * We need update layout
     */
    private void updateImmerseLayout() {
        if (hostLayoutId.isEmpty()) {
            return;
        }

        if (!isPackageDownloaded(hostLayoutId)) {
            // If the download cannot start, the loaded layout is dropped; if it starts, this
            // returns, and handleDownloadComplete calls back into this method for the host layout.
            if (!downloadLayout(hostLayoutId)) {
                disableImmerseMode();
            }
            return;
        }

        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_MODE_HIDE_DOWNLOAD_BAR,
                        null));

        String xmlContent = ConfMgr.getInstance().getFloatLayoutAsXml();
        // Unlike enableImmerseMode, a parse failure here also disables the layout that is already
        // loaded.
        boolean success = ZmImmersiveMgr.getInstance().getDataMgr().loadCustomLayoutByXmlString(xmlContent);
        if (!success) {
            disableImmerseMode();
            return;
        }

        if (needsReload) {
            needsReload = false;
            // A reload re-arms the version tip, as a new host layout may need a new compatibility
            // warning.
            versionTipPending = true;
            ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage(ZmConfUICmdType.IMMERSE_MODE_UPDATE_RELOAD, null));
        } else {
            ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage(ZmConfUICmdType.IMMERSE_MODE_UPDATE, null));
        }
    }

    /**
     * We need enable immerse mode
     */
    private void enableImmerseMode() {
        // Enabling needs three things in order: the mode flag on, a known host layout id, and a
        // downloaded package; otherwise it starts a download or does nothing.
        if (!isImmerseModeOn) {
            return;
        }

        if (hostLayoutId.isEmpty()) {
            return;
        }

        if (!isPackageDownloaded(hostLayoutId)) {
            // The result is ignored here; when the download completes, handleDownloadComplete
            // calls this method again.
            downloadLayout(hostLayoutId);
            return;
        }

        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_MODE_HIDE_DOWNLOAD_BAR,
                        null));

        String xmlContent = ConfMgr.getInstance().getFloatLayoutAsXml();
        boolean success = ZmImmersiveMgr.getInstance().getDataMgr().loadCustomLayoutByXmlString(xmlContent);
        if (!success) {
            // On failure isLayoutLoaded stays false and no UI command is sent.
            return;
        }

        versionTipPending = true;
        isLayoutLoaded = true;

        ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage(ZmConfUICmdType.IMMERSE_MODE_ENABLE, null));
    }

    /**
     * We need disable immerse mode
     */
    private void disableImmerseMode() {
        // The flag is cleared before the data is cleared and the UI is told, so later events take
        // the enable path.
        isLayoutLoaded = false;

        ZmImmersiveMgr.getInstance().clearData();

        ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage(ZmConfUICmdType.IMMERSE_MODE_DISABLE, null));
    }

    private boolean isPackageDownloaded(String layoutId) {
        CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
        // Without a conference context the package counts as not downloaded, and downloadLayout
        // then also returns false.
        if (confContext == null) {
            return false;
        }

        return confContext.isImmersePackageDownloaded(layoutId);
    }

    /**
     * Handle download event for immersive layout
     */
    public boolean handleDownloadEvent(VideoLayoutDownloadResult result) {
        // Return code 0 means complete, 3 progress and 4 failed; other codes are ignored, and the
        // method returns true in every case.
        switch (result.getRetCode()) {
            case 0:
                handleDownloadComplete(result);
                break;
            case 3:
                updateDownloadProgress(result);
                break;
            case 4:
                handleDownloadFailed(result);
                break;
            default:
                break;
        }

        return true;
    }

    private void handleDownloadFailed(VideoLayoutDownloadResult result) {
        String layoutId = result.getLayoutId();
        if (layoutId.isEmpty()) {
            return;
        }

        // Storing 0 keeps showDownloadBarIfNeeded from showing the bar for this layout again.
        progressMap.put(layoutId, 0);

        //We do not process if it is not the host layout
        if (!layoutId.equals(hostLayoutId)) {
            return;
        }

        // We only handle failed event of host layout
        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_TIP_DOWNLOAD_FAILED,
                        null));

        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_MODE_HIDE_DOWNLOAD_BAR,
                        null));
    }

    private void updateDownloadProgress(VideoLayoutDownloadResult result) {
        String layoutId = result.getLayoutId();
        int progress = result.getProgress();
        // Clamps progress to between 1 and 100; for example, 0 becomes 1 and 150 becomes 100, so
        // an active download never reads as the failed value 0.
        if (progress <= 0) {
            progress = 1;
        }

        if (progress >= 100) {
            progress = 100;
        }

        progressMap.put(layoutId, progress);
    }

    private void handleDownloadComplete(VideoLayoutDownloadResult result) {
        String layoutId = result.getLayoutId();
        if (layoutId.isEmpty()) {
            return;
        }

        // Progress is recorded for every layout, but the layout is loaded only when it is the
        // current host layout.
        progressMap.put(layoutId, 100);

        // We only handle result of host layout
        if (!layoutId.equals(hostLayoutId)) {
            return;
        }

        // The resource path is refreshed again now that the package exists on disk.
        ZmImmersiveMgr.getInstance().getDataMgr().refreshResBasePath(hostLayoutId);

        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_MODE_HIDE_DOWNLOAD_BAR,
                        null));

        if (isLayoutLoaded) {
            updateImmerseLayout();
        } else {
            enableImmerseMode();
        }
    }

    private boolean downloadLayout(String layoutId) {
        if (ConfMgr.getInstance().getConfContext() == null) {
            return false;
        }

        // For an incompatible layout the tip is shown at most once, until checkImmerseModeState,
        // enableImmerseMode or a reload sets versionTipPending back to true.
        if (!ZmNativeUIMgr.getInstance().isLayoutCompatible(layoutId, ZmImmersiveMgr.getInstance().isSceneController())) {
            if (versionTipPending) {
                versionTipPending = false;
                ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_TIP_VERSION_INCOMPATIBLE,
                        null));
            }

            return false;
        }

        ConfMgr.getInstance().downloadVideoLayout(hostLayoutId);

        // Storing 1 marks the download as in progress before any progress event arrives.
        progressMap.put(layoutId, 1);

        ConfContextManager.getInstance().sendUICmd(
                new ConfUICmdMessage(
                        ZmConfUICmdType.IMMERSE_MODE_SHOW_DOWNLOAD_BAR,
                        null));

        return true;
    }

    public boolean isImmerseModeOn() {
        return isImmerseModeOn;
    }

    public boolean isImmerseLayoutLoaded() {
        return isLayoutLoaded;
    }

    /**
     * Only set through setSecondaryState and reset; this class does not read it.
     */
    public boolean isSecondaryState() {
        return isSecondaryState;
    }

    public String getHostLayoutId() {
        return hostLayoutId;
    }
}
