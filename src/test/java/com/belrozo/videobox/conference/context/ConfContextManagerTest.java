/*
 * Feeds the conference screen's UI sessions through ConfContextManager, ConfControllerMgr,
 * ImmersiveStatusMgr and a user event cache. It then checks the views, dialogs, toasts and
 * conference manager fields they change. Each test gets freshly reset singletons and a resumed
 * ConfActivity, which tearDown destroys.
 */
package com.belrozo.videobox.conference.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveViewPager;
import com.belrozo.videobox.conf.control.ConfControllerMgr;
import com.belrozo.videobox.conference.context.cache.UserEventCachePolicy;
import com.belrozo.videobox.conference.context.cache.UserEventInfo;
import com.belrozo.videobox.conference.context.uisession.ZmMainThumbnailSession;
import com.belrozo.videobox.conference.model.event.AlertDialogData;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.event.ConfThumbnailRunData;
import com.belrozo.videobox.conference.model.event.VideoLayoutDownloadResult;
import com.belrozo.videobox.conference.model.ZmDialogFragmentType;
import com.belrozo.videobox.conference.model.handler.ZmConfInnerHandler;
import com.belrozo.videobox.conference.model.handler.ZmConfUIHandler;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import com.belrozo.videobox.conference.model.message.ConfUICmdMessage;
import com.belrozo.videobox.conference.model.message.ConfUICommand;
import com.belrozo.videobox.conference.model.message.ZmAlertDialogType;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsg;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.confstatus.ImmersiveStatusMgr;
import com.belrozo.videobox.confui.ConfUiCommandHelper;
import com.belrozo.videobox.view.SwitchScenePanel;
import com.belrozo.videobox.view.video.ActiveVideoView;
import com.belrozo.videobox.view.video.ThumbnailRenderView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** The conference screen's UI sessions, fed as the conference logic feeds them. */
@RunWith(RobolectricTestRunner.class)
public class ConfContextManagerTest {
    private ConfMgr conf;
    private ActivityController<ConfActivity> screen;
    private ConfActivity activity;

    @Before
    public void setUp() {
        conf = MeetingTestSupport.reset();
        // Reset here as well as in MeetingTestSupport.reset, which does not touch the immersive
        // status manager.
        ImmersiveStatusMgr.getInstance().reset();
        // setup takes the activity through create, start and resume, so its views exist for
        // findViewById.
        screen = Robolectric.buildActivity(ConfActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() { screen.pause().stop().destroy(); }

    // A view registers for UI commands and inner messages, gets them, and stops getting them once removed
    @Test
    public void registeredHandlersGetCommandsUntilRemoved() {
        // Collects the types seen by both handlers in arrival order, so the final check also
        // proves nothing arrived after removal.
        List<Object> got = new ArrayList<>();
        ZmConfUIHandler<Object> ui = new ZmConfUIHandler<Object>(null) {
            @Override
            public <T> boolean handleUICommand(ConfUICommand<T> cmd) { got.add(cmd.getType()); return true; }
        };
        ZmConfInnerHandler<Object> inner = new ZmConfInnerHandler<Object>(null) {
            @Override
            public <T> boolean handleInnerMsg(ZmConfInnerMsg<T> msg) { got.add(msg.getType()); return true; }
        };
        HashSet<ZmConfUICmdType> cmds = new HashSet<>(Collections.singleton(ZmConfUICmdType.MY_VIDEO_STATUS_CHANGED));
        HashSet<ZmConfInnerMsgType> msgs = new HashSet<>(Collections.singleton(ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE));
        ConfUiCommandHelper.addConfUICommands(activity, ZmUISessionType.Immersive, ui, cmds);
        ConfUiCommandHelper.addConfInnerMsgTypes(activity, ZmUISessionType.Immersive, inner, msgs);

        // Both sends return true while a handler is registered for the type, and false after
        // removal.
        assertTrue(ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage<>(ZmConfUICmdType.MY_VIDEO_STATUS_CHANGED, null)));
        assertTrue(ConfContextManager.getInstance().dispatchInnerMsg(activity, new ZmConfInnerMsg<>(ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE, null)));
        ConfUiCommandHelper.removeConfUICommands(activity, ZmUISessionType.Immersive, ui, cmds);
        ConfUiCommandHelper.removeConfInnerMsgTypes(activity, ZmUISessionType.Immersive, inner, msgs);
        assertFalse(ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage<>(ZmConfUICmdType.MY_VIDEO_STATUS_CHANGED, null)));
        assertFalse(ConfContextManager.getInstance().dispatchInnerMsg(activity, new ZmConfInnerMsg<>(ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE, null)));
        assertEquals(List.of(ZmConfUICmdType.MY_VIDEO_STATUS_CHANGED, ZmConfInnerMsgType.PROMOTE_OR_DOWNGRADE), got);
    }

    // The dialog session keeps one alert per type, shows the cloud-recording timeout alert and the interpretation choice
    @Test
    public void dialogSessionKeepsOneAlertPerTypeAndShowsCmrTimeout() {
        // Two alerts of the same type are shown in turn; the second is expected to close the
        // first.
        ZMAlertDialog.Builder first = new ZMAlertDialog.Builder(activity).setTitle("first");
        ConfContextManager.getInstance().dispatchInnerMsg(activity, new ZmConfInnerMsg<>(ZmConfInnerMsgType.SHOW_ALERT_DIALOG,
                new AlertDialogData(first, ZmAlertDialogType.BANDWIDTH_LIMIT_DISABLE_VIDEO)));
        AlertDialog shownFirst = ShadowAlertDialog.getLatestAlertDialog();
        ConfContextManager.getInstance().dispatchInnerMsg(activity, new ZmConfInnerMsg<>(ZmConfInnerMsgType.SHOW_ALERT_DIALOG,
                new AlertDialogData(new ZMAlertDialog.Builder(activity).setTitle("second"), ZmAlertDialogType.BANDWIDTH_LIMIT_DISABLE_VIDEO)));
        // isShowing being false confirms the first alert was closed, not merely covered.
        assertFalse(shownFirst.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Status code 49 is expected to show the cloud-recording timeout alert, which is checked
        // by its title.
        ConfControllerMgr.getInstance().onConfNativeMsg(new ConfNativeMsg<>(ZmConfNativeMsgType.CONF_CMD_STATUS_CHANGED, new ConfCmdStatus(49, 0)));
        assertEquals(activity.getString(R.string.zm_record_msg_start_cmr_timeout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        conf.interpretationLanguages.addAll(List.of("English", "French"));
        // The language dialog is a dialog fragment shown through a fragment transaction, hence the
        // idle before it is read.
        ConfContextManager.getInstance().dispatchInnerMsg(activity, new ZmConfInnerMsg<>(ZmConfInnerMsgType.SHOW_DIALOG_FRAGMENT,
                ZmDialogFragmentType.LanguageInterpretationDialog));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the original-audio entry, so the conference's languages follow from index 1:
        // English at 1, French at 2.
        assertEquals(activity.getString(R.string.zm_msg_original_audio), languages.getListView().getAdapter().getItem(0));
        // Clicking item 2 sets French as the chosen interpretation language.
        shadowOf(languages).clickOnItem(2);
        assertEquals("French", conf.interpretationLanguage);
    }

    // A submitted poll (activity result 1011) shows the "submitted" tip
    @Test
    public void pollSubmittedShowsTip() {
        // Request code 1011 with RESULT_OK and no data intent is enough for the tip.
        ConfContextManager.getInstance().onActivityResult(activity, 1011, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.zm_msg_polling_submit_233656), ShadowToast.getTextOfLatestToast());
    }

    // The video scene asks the main thumbnail to run for a user, then to stop
    @Test
    public void thumbnailRunsForTheRequestedUserAndStops() {
        ThumbnailRenderView thumbnail = activity.findViewById(R.id.thumbnailRenderView);
        // The run data names user 42, the same id as the ActiveVideoView, and the thumbnail then
        // reports that id.
        ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage<>(ZmConfUICmdType.MAIN_THUMBNAIL_RUN,
                new ConfThumbnailRunData(1, 42L, ZmMainThumbnailSession.Type.Video, new ActiveVideoView(0, 42L))));
        assertTrue(thumbnail.running);
        assertEquals(42L, thumbnail.getUserId());
        ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage<>(ZmConfUICmdType.MAIN_THUMBNAIL_STOP, null));
        assertFalse(thumbnail.running);
        // Stopping also hides the thumbnail as INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
    }

    // The host turns on an immersive layout; it is downloaded, then applied on the conference screen
    @Test
    public void immersiveLayoutDownloadsThenApplies() {
        // Immersive mode and the host's layout id are set before the status command and the layout
        // events that follow.
        conf.immerseModeOn = true;
        conf.hostVideoLayoutId = "L1";
        ConfControllerMgr.getInstance().onConfNativeMsg(new ConfNativeMsg<>(ZmConfNativeMsgType.CONF_CMD_STATUS_CHANGED, new ConfCmdStatus(185, 0)));
        ImmersiveStatusMgr.getInstance().handleLayoutEvent(1, 84, 0, 0);
        ImmersiveStatusMgr.getInstance().handleLayoutEvent(1, 85, 0, 0);
        // The two layout events together yield a single download request for L1.
        assertEquals(List.of("L1"), conf.downloadedLayouts);

        // The package is marked downloaded and its XML supplied before the download result
        // arrives.
        conf.confContext.downloadedImmersePackages.add("L1");
        // Two units: a 640 by 360 one at the origin, and a 320 by 180 one at 640, 180.
        conf.floatLayoutXml = "<layout><unit x=\"0\" y=\"0\" width=\"640\" height=\"360\"/>"
                + "<unit x=\"640\" y=\"180\" width=\"320\" height=\"180\"/></layout>";
        ImmersiveStatusMgr.getInstance().handleDownloadEvent(new VideoLayoutDownloadResult("L1", "/tmp/L1", 0, 100));
        ZmImmersiveViewPager pager = activity.findViewById(R.id.videoViewPager);
        SwitchScenePanel panel = activity.findViewById(R.id.panelSwitchScene);
        assertTrue(ImmersiveStatusMgr.getInstance().isImmerseLayoutLoaded());
        // The pager is measured and laid out at 1280 by 720 so that its children get positions.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1280, 720);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getChildCount());
        View second = pager.getChildAt(1);
        // The second child lands at the unit's own values, 640, 180, 320 and 180, unscaled, even
        // though the pager is twice the 640 by 360 of the first unit.
        assertEquals(List.of(640, 180, 320, 180), List.of(second.getLeft(), second.getTop(), second.getWidth(), second.getHeight()));
        // Loading the immersive layout leaves the scene switch panel GONE.
        assertEquals(View.GONE, panel.getVisibility());
    }

    // User events are batched and handed over on the next tick
    @Test
    public void userEventsAreDeliveredInBatches() {
        List<Integer> types = new ArrayList<>();
        List<UserEventInfo> events = new ArrayList<>();
        UserEventCachePolicy cache = new UserEventCachePolicy();
        // The callback records each batch's type and appends its events, so the number of recorded
        // types equals the number of calls.
        cache.start((isBatch, type, infos) -> { types.add(type); events.addAll(infos); });
        cache.addUserEvent(0, 11, 11, 0);
        cache.addUserEvent(0, 12, 12, 0);
        // Runs the queued delivery before stop and before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        cache.stop();
        // A single type entry means one batch, of type 0, held both events in the order they were
        // added, with user 12 second.
        assertEquals(List.of(0), types);
        assertEquals(2, events.size());
        assertEquals(12, events.get(1).getUserId());
    }
}
