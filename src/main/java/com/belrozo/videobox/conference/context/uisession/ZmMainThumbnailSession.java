/*
 * Drives the thumbnail render view in the attached activity from three UI commands: run, stop and
 * update, which are registered when the session is added and removed when it is detached.
 * renderSource holds the last scene given to run; both the click listener and updateThumbnail read
 * it. type and initialized record which mode the view was set up for. initRenderView sets them
 * only when a scene, a view and an activity all exist, and release resets them. onActivityAttached
 * binds a new view and releases the old one, so the next run sets up the new view again.
 */
package com.belrozo.videobox.conference.context.uisession;

import android.view.View;

import com.belrozo.videobox.utils.ConfigLogUtil;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confstatus.ImmersiveStatusMgr;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.conference.context.BaseUISession;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.dispatch.ConfInnerMsgNode;
import com.belrozo.videobox.conference.model.dispatch.SessionContext;
import com.belrozo.videobox.conference.model.event.ConfThumbnailRunData;
import com.belrozo.videobox.conference.model.message.ZmConfUICmd;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.sdk.SdkPreferences;
import com.belrozo.videobox.view.video.ActiveVideoView;
import com.belrozo.videobox.view.video.ShareVideoScene;
import com.belrozo.videobox.view.video.ThumbnailRenderView;
import com.belrozo.videobox.view.video.VideoRenderer;
import com.belrozo.videobox.view.video.VideoScene;

import java.util.HashSet;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.videomeetings.R;

public class ZmMainThumbnailSession extends BaseUISession {
    private static final String TAG = "ZmMainThumbnailSession";

    /**
     * A single static set shared by all instances, used both to register and to unregister the
     * commands.
     */
    private static final HashSet<ZmConfUICmdType> thumbnailCmds = new HashSet<>();

    static {
        thumbnailCmds.add(ZmConfUICmdType.MAIN_THUMBNAIL_RUN);
        thumbnailCmds.add(ZmConfUICmdType.MAIN_THUMBNAIL_STOP);
        thumbnailCmds.add(ZmConfUICmdType.MAIN_THUMBNAIL_UPDATE);
    }

    /**
     * Assigned on each run command before set-up, because initRenderView needs it to be non-null.
     */
    private VideoScene renderSource;
    private ThumbnailRenderView renderView;

    private boolean initialized;
    /**
     * None means the view is not set up for any mode; release puts it back to None.
     */
    private Type type = Type.None;

    public ZmMainThumbnailSession(
            SessionContext sessionContext,
            ConfInnerMsgNode messageNode) {
        super(sessionContext, messageNode);
    }

    @Override
    protected ZmUISessionType getUISessionType() {
        return ZmUISessionType.Main_Thumbnail;
    }

    @Override
    public void onActivityAttached(ZMActivity activity) {
        super.onActivityAttached(activity);

        // Looked up on every attach; a new activity replaces the previous view, and the click
        // handler reads renderSource at click time.
        ThumbnailRenderView view = activity.findViewById(R.id.thumbnailRenderView);
        // Re-attaching with the same view keeps its state. A different view first releases the old
        // one; on the first attach renderView is null, so release returns at once.
        if (renderView != view) {
            release();
            renderView = view;
            renderView.setEventListener(new ThumbnailRenderView.EventListener() {
                @Override
                public void onThumbnailClick() {
                    if (renderSource instanceof ActiveVideoView) {
                        ((ActiveVideoView) renderSource).onThumbnailClick();
                    } else if (renderSource instanceof ShareVideoScene) {
                        ((ShareVideoScene) renderSource).onThumbnailShareClick();
                    }
                }
            });
        }
    }

    @Override
    public void addSession(ZMActivity activity, ZmContextGroupSessionType groupSessionType) {
        super.addSession(activity, groupSessionType);

        if (sessionContext != null) {
            sessionContext.addConfUICommands(this, thumbnailCmds);
        }
    }

    @Override
    public void removeSession(ZMActivity activity) {
        super.removeSession(activity);

        if (sessionContext != null) {
            sessionContext.removeConfUICommands(this, thumbnailCmds);
        }
    }

    @Override
    protected <T> boolean onUICommand(ZmConfUICmd<T> cmd) {
        ZmConfUICmdType type = cmd.getCmdType();
        switch (type) {
            case MAIN_THUMBNAIL_RUN:
                // A null payload is handled by the early return in runThumbnail.
                runThumbnail((ConfThumbnailRunData) cmd.getData());
                return true;

            case MAIN_THUMBNAIL_STOP:
                stop();
                return true;

            case MAIN_THUMBNAIL_UPDATE:
                updateThumbnail();
                return true;
        }
        // Unknown command types are reported as unhandled.
        return false;
    }

    private void runThumbnail(ConfThumbnailRunData data) {
        ZMLog.d(TAG, "run() called with: data = [" + data + "]");

        if (data == null) {
            return;
        }

        VideoScene source = data.getScene();
        Type type = data.getType();
        int instType = data.getConfInstType();
        long userId = data.getUserId();

        ConfMgr confMgr = ConfMgr.getInstance();
        // In view-only meetings only share scenes get a thumbnail.
        if (confMgr.isViewOnlyMeeting() && !(source instanceof ShareVideoScene)) {
            return;
        }

        // Immersive layout only causes a logged warning; the run continues.
        if (ImmersiveStatusMgr.getInstance().isImmerseLayoutLoaded()) {
            ZMLog.d(TAG, "Run thumbnail when immersive mode is enabled");
            ConfigLogUtil.logCallWarning("ZmMainThumbnailSession.run()");
        }

        this.renderSource = source;

        if (!initialized) {
            initRenderView(type);
        }

        // Example: the first run with Video sets up the view and sets type to Video. A later run
        // with Share does not match, so release resets to None and the view is set up for Share.
        // If set-up fails, type stays None and the next run tries again.
        if (this.type != type) {
            release();
            initRenderView(type);
        }

        if (renderView == null) {
            return;
        }

        // With the SDK option for no video tile on shared screens, share scenes return here and
        // the view keeps its current visibility and running state.
        if (SdkPreferences.isNoVideoTileOnShareScreen() && renderSource != null && renderSource instanceof ShareVideoScene) {
            return;
        }

        renderView.setVisibility(View.VISIBLE);
        // The current run is stopped before starting only when ConfSettings rejects the new
        // instance and user pair against the one the view holds; otherwise startRunning is called
        // on it directly.
        if (!ConfSettings.canRunThumbnail(instType, userId, renderView.getConfInstType(), renderView.getUserId())) {
            renderView.stopRunning();
        }
        renderView.startRunning(instType, userId);
    }

    private void stop() {
        ZMLog.d(TAG, "stop() called");
        if (renderView == null) {
            return;
        }
        renderView.stopRunning();
        // INVISIBLE keeps the view's layout space, unlike GONE.
        renderView.setVisibility(View.INVISIBLE);
    }

    public void updateThumbnail() {
        ZMLog.d(TAG, "update() called");
        if (renderView != null && renderSource != null) {
            // Needs both a view and a scene, and passes the scene's current view type and user id.
            renderView.updateRenderInfo(false, renderSource.getViewType(), renderSource.getViewUserId());
        }
    }

    private void release() {
        ZMLog.d(TAG, "release() called");
        if (renderView == null) {
            return;
        }
        // Clearing initialized and type makes the next run set up the view again.
        renderView.release();
        type = Type.None;
        initialized = false;
    }

    private void initRenderView(Type type) {
        ZMLog.d(TAG, "init() called with: type = [" + type + "]");
        if (renderSource != null && renderView != null && this.activity != null) {
            this.type = type;
            // The share display is turned on only for the Share type.
            renderView.setShowShare(type == Type.Share);

            renderView.init(
                    this.activity,
                    VideoRenderer.Type.Thumbnail,
                    true,
                    true);

            initialized = true;
        }
    }

    @Override
    protected String getSessionName() {
        return TAG;
    }

    /**
     * Video and Share select how the view is set up, and None marks an unset view.
     */
    public enum Type {
        None,
        Video,
        Share
    }
}
