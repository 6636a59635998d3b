/*
 * Drives the immersive-scene view of a conference from UI commands: it applies or tears down the
 * immersive view pager, shows or hides a download bar, and shows host and failure tips.
 * ImmersiveStatusMgr's loaded and secondary-state flags are the shared state. The view is applied
 * only when the layout is loaded and the secondary flag is clear, and applying sets that flag.
 * attachActivity looks up the views and re-applies the view if the layout is loaded but not yet
 * applied. removeCommands clears the flag and the download bar before unregistering.
 */
package com.belrozo.videobox.conference.context.uisession.immersive;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.common.DeviceCapabilityUtils;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.TipMessageType;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveDownloadBar;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveMgr;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveViewPager;
import com.belrozo.videobox.confstatus.ImmersiveStatusMgr;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.confui.VideoUtils;
import com.belrozo.videobox.conference.context.BaseUISession;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.view.SwitchScenePanel;
import com.belrozo.videobox.view.TipMessageHelper;

import java.util.HashSet;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.videomeetings.R;

public class ImmersiveSession extends BaseUISession {

    private static final String TAG = "ZmImmersiveSession";
    /**
     * Static and shared by all instances. The two user-related types are included, but onUICommand
     * has no case for them.
     */
    private static final HashSet<ZmConfUICmdType> uiCmdTypes = new HashSet<>();

    private ZmImmersiveViewPager immersiveViewPager;
    private SwitchScenePanel switchScenePanel;
    /**
     * A non-null value means a bar is currently shown; showDownloadBar and hideDownloadBar rely on
     * it to stay idempotent.
     */
    private ZmImmersiveDownloadBar downloadBar;

    static {
        uiCmdTypes.add(ZmConfUICmdType.IMMERSE_MODE_ENABLE);
        uiCmdTypes.add(ZmConfUICmdType.IMMERSE_MODE_DISABLE);
        uiCmdTypes.add(ZmConfUICmdType.IMMERSE_MODE_SHOW_DOWNLOAD_BAR);
        uiCmdTypes.add(ZmConfUICmdType.IMMERSE_MODE_HIDE_DOWNLOAD_BAR);

        uiCmdTypes.add(ZmConfUICmdType.IMMERSE_TIP_VERSION_INCOMPATIBLE);
        uiCmdTypes.add(ZmConfUICmdType.IMMERSE_TIP_DOWNLOAD_FAILED);

        uiCmdTypes.add(ZmConfUICmdType.USERS_STATUS_CHANGED);
        uiCmdTypes.add(ZmConfUICmdType.USER_EVENTS);
    }

    public ImmersiveSession(@NonNull SessionContext sessionContext,
                            @NonNull ConfInnerMsgNode msgNode) {
        super(sessionContext, msgNode);
    }

    /**
     * The secondary-state flag acts as an "already applied" marker, so a repeated enable command
     * is ignored until destroyImmersiveView or removeCommands clears it.
     */
    private void applyImmersiveView() {
        ZMLog.d(TAG, "applyImmersiveView: start");
        if (!ImmersiveStatusMgr.getInstance().isImmerseLayoutLoaded()) {
            return;
        }
        if (ImmersiveStatusMgr.getInstance().isSecondaryState()) {
            return;
        }

        // If the pager or activity is missing, the flag is left clear, so a later attach can still
        // apply the view.
        if (immersiveViewPager != null && mActivity != null) {
            if (ConfMgr.getInstance().isViewOnlyMeeting()) {
                immersiveViewPager.lockImmersiveGalleryView(true);
            }
            immersiveViewPager.applyView(mActivity);
            if (switchScenePanel != null) {
                switchScenePanel.setVisibility(View.GONE);
            }

            // On an immersive-capable device the "started by host" tip is shown; otherwise a
            // weak-processing-power tip is shown, but the view is applied either way.
            if (DeviceCapabilityUtils.isImmersiveCapable()) {
                showImmersiveTip(R.string.zm_msg_immersive_scene_started_by_host_258863);
            } else {
                showImmersiveTip(R.string.zm_msg_immersive_scene_weak_processing_power_258863);
            }

            ImmersiveStatusMgr.getInstance().setSecondaryState(true);
            ZMLog.d(TAG, "applyImmersiveView: end");
        }

    }

    /**
     * Returns early while a bar already exists, so at most one bar is shown. Without an activity,
     * permission to show immersive UI, or a window, no bar is created.
     */
    private void showDownloadBar() {
        if (downloadBar != null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        if (!ConfSettings.canShowImmersiveUI()) {
            return;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }
        downloadBar = new ZmImmersiveDownloadBar(mActivity);
        downloadBar.show(window.getDecorView());
    }

    private void hideDownloadBar() {
        if (downloadBar == null) {
            return;
        }
        downloadBar.dismiss();
        // Clearing the reference lets a later show command build a new bar.
        downloadBar = null;
    }

    /**
     * The tip and flag reset run even when no pager was found, so the state returns to "not
     * applied" regardless.
     */
    private void destroyImmersiveView() {
        ZMLog.d(TAG, "destroyImmersiveView: start");

        if (immersiveViewPager != null) {
            immersiveViewPager.destroyView();
        }
        showImmersiveTip(R.string.zm_msg_immersive_scene_stopped_by_host_258863);
        ImmersiveStatusMgr.getInstance().setSecondaryState(false);

        ZMLog.d(TAG, "destroyImmersiveView: end");
    }

    @Override
    public void addCommands(@NonNull ZMActivity activity, @NonNull ZmContextGroupSessionType fragmentType) {
        // Unlike TipSession, a missing session context is skipped silently here.
        super.addCommands(activity, fragmentType);
        if (mSessionContext != null) {
            mSessionContext.addConfUICommands(this, uiCmdTypes);
        }
    }

    @Override
    public void attachActivity(@NonNull ZMActivity activity) {
        super.attachActivity(activity);

        // Views are looked up on each attach, so a recreated activity's views replace the old ones.
        immersiveViewPager = activity.findViewById(R.id.videoViewPager);
        switchScenePanel = activity.findViewById(R.id.panelSwitchScene);

        // attach activity 时，如果已经在沉浸模式中，那么先恢复视图。
        if (ImmersiveStatusMgr.getInstance().isImmerseLayoutLoaded()
                && !ImmersiveStatusMgr.getInstance().isSecondaryState()) {
            applyImmersiveView();
            VideoUtils.refreshVirtualBackground();
        }
    }

    @Override
    protected ZmUISessionType getUISessionType() {
        return ZmUISessionType.Immersive;
    }

    @Override
    public void removeCommands(@NonNull ZMActivity activity) {
        // The flag is cleared before unregistering, so the next attachActivity on a new activity
        // re-applies the view onto that activity's pager.
        ImmersiveStatusMgr.getInstance().setSecondaryState(false);
        hideDownloadBar();
        if (mSessionContext != null) {
            mSessionContext.removeConfUICommands(this, uiCmdTypes);
        }
        super.removeCommands(activity);
    }

    /**
     * Each immersive command is consumed with true. Both enable and disable also refresh the
     * virtual background. Any other type, including the user-related ones in uiCmdTypes, returns
     * false.
     */
    @Override
    protected <T> boolean onUICommand(ZmConfUICmd<T> cmd) {
        switch (cmd.getCmdType()) {
            case IMMERSE_MODE_ENABLE:
                applyImmersiveView();
                VideoUtils.refreshVirtualBackground();
                return true;
            case IMMERSE_MODE_DISABLE:
                destroyImmersiveView();
                VideoUtils.refreshVirtualBackground();
                return true;
            case IMMERSE_MODE_SHOW_DOWNLOAD_BAR:
                showDownloadBar();
                return true;
            case IMMERSE_MODE_HIDE_DOWNLOAD_BAR:
                hideDownloadBar();
                return true;

            case IMMERSE_TIP_VERSION_INCOMPATIBLE:
                showImmersiveTip(R.string.zm_msg_immersive_parser_version_not_compatible_258863);
                return true;
            case IMMERSE_TIP_DOWNLOAD_FAILED:
                showImmersiveTip(R.string.zm_msg_immersive_download_failed_206958);
                return true;
        }

        return false;
    }

    @Override
    protected boolean handleUserEvents(boolean isUpdate, int type, List<UserEventInfo> data) {
        // Only event types 0 and 1 trigger a recheck of the gallery lock against the current
        // activity; other types return false.
        if (type == 0 || type == 1) {
            ZmImmersiveMgr.getInstance().checkLockImmersiveGalleryView(mActivity);
            return true;
        }
        return false;
    }

    private void showImmersiveTip(int resId) {
        // The instanceof test also rejects a null activity, so no tip is shown while detached.
        if (!(mActivity instanceof ConfActivity)) {
            return;
        }

        if (!ConfSettings.canShowImmersiveUI()) {
            return;
        }

        ZMActivity activity = (ConfActivity) mActivity;
        // Every immersive tip uses the same type key and a 3000 ms duration, with only the text
        // varying.
        TipMessageHelper.showTextTip(
                activity.getSupportFragmentManager(),
                TipMessageType.TIP_HOST_START_IMMERSEIVE_SCENE.name(),
                null,
                activity.getString(resId), 3000);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }
}
