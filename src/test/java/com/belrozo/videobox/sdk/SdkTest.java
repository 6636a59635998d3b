/*
 * Exercises the SDK surface an embedding app uses: ServiceLocator's default SDK, the listener
 * registry, the pending task queue, leave-reason JSON, the meeting-status broadcast, the toolbar
 * bridge, the video grid layout and SDK video units. setUp resets meeting state before each test.
 * Tests that use ServiceLocator first set its instance to null so they get the default.
 */
package com.belrozo.videobox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.LeaveReasonErrorDesc;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.view.video.NormalVideoSceneMgr;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import us.zoom.internal.SdkVideoUnit;
import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;
import us.zoom.videomeetings.R;

/** The SDK surface an embedder drives. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * The conference that reset() returns; the video tests read its unit list.
     */
    private ConfMgr conf;

    @Before
    public void setUp() { conf = MeetingTestSupport.reset(); }

    // The default SDK is idle, listeners hear the conference, queued tasks wait until ready, leave errors parse
    @Test
    public void facadeListenersQueueAndLeaveReason() {
        // With the instance cleared, getInstance returns a default whose isInMeeting is false.
        ServiceLocator.setInstance(null);
        assertFalse(ServiceLocator.getInstance().isInMeeting());

        List<String> heard = new ArrayList<>();
        ConfListenerRegistry.ConfListener l = new ConfListenerRegistry.ListenerAdapter() {
            @Override public void onJoinResult(boolean result, String json, String key) { heard.add("join " + result); }
        };
        // The same listener is added twice but hears the join result once, so a duplicate add has
        // no extra effect.
        ConfListenerRegistry.getInstance().addListener(l);
        ConfListenerRegistry.getInstance().addListener(l);
        ConfListenerRegistry.getInstance().dispatchJoinResult(true, "{}", "k");
        // The listener is removed after the dispatch, so it hears nothing from later dispatches.
        ConfListenerRegistry.getInstance().removeListener(l);
        assertEquals(List.of("join true"), heard);

        // While the queue is not ready, tasks are held instead of run.
        PendingTaskQueue.getInstance().setReady(false);
        PendingTaskQueue.getInstance().runOrQueue(new NamedRunnable("refresh") { public void run() { heard.add("first"); } });
        // Both tasks share the name refresh. Once the queue is ready only the second runs, so a
        // queued task is replaced by a later one with the same name.
        PendingTaskQueue.getInstance().runOrQueue(new NamedRunnable("refresh") { public void run() { heard.add("second"); } });
        PendingTaskQueue.getInstance().setReady(true);
        assertEquals(List.of("join true", "second"), heard);

        // Parses the three leave-reason fields from a JSON string; only the description is
        // checked.
        LeaveReasonErrorDesc desc = LeaveReasonJsonParser.parseLeaveReasonErrorDesc(
                "{\"errorTitle\":\"Removed\",\"errorDesc\":\"The host removed you\",\"errorDescLink\":\"https://help\"}");
        assertEquals("The host removed you", desc.getErrorDesc());

        // The status is sent as a broadcast. Robolectric keeps broadcast intents, so the action
        // and the status extra can be read back.
        MeetingStatusSender.sendMeetingStatus(RuntimeEnvironment.getApplication(), 3);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("us.zoom.videomeetings.intent.action.MEETING_STATUS", sent.getAction());
        assertEquals(3, sent.getIntExtra("status", -1));
    }

    // Toolbar clicks reach the embedder's listener through the SDK's bridge; the grid is sized from the scene's video count
    @Test
    public void toolbarClicksAndGridLayout() {
        List<String> clicks = new ArrayList<>();
        ServiceLocator.setInstance(null);
        // The bridge comes from the default SDK just installed. Its callback is what the clicks
        // below reach.
        MeetingToolbarBridge toolbar = ServiceLocator.getInstance().getToolbarButtonBridge();
        toolbar.setCallback(new ToolbarButtonListener() {
            public boolean onClickAudioButton() { clicks.add("audio"); return true; }
            public boolean onClickVideoButton() { return false; }
            public boolean onClickEndButton() { clicks.add("end"); return true; }
            public boolean onClickParticipantsButton() { return false; }
            public boolean onClickShareButton() { return false; }
            public boolean onClickMoreButton() { return false; }
        });
        // Audio reaches the audio callback. Leave, sent through the ToolbarButtonBridge singleton,
        // reaches the same callback's end handler. Back matches no handler and returns false
        // without recording a click.
        assertTrue(toolbar.dispatchButtonClick(R.id.btnAudio));
        assertTrue(ToolbarButtonBridge.getInstance().dispatchButtonClick(R.id.btnLeave));
        assertFalse(toolbar.dispatchButtonClick(R.id.btnBack));
        assertEquals(List.of("audio", "end"), clicks);

        NormalVideoSceneMgr scenes = new NormalVideoSceneMgr();
        // Seven videos with at most nine per page are expected to lay out as 2 columns by 4 rows,
        // which gives eight cells for seven videos.
        scenes.totalVideoCount = 7;
        ZMConfComponentMgr.getInstance().setAbsVideoSceneMgr(scenes);
        VideoLayoutHelper.getInstance().setMaxVideos(9);
        VideoLayoutHelper.getInstance().calculateLayout();
        assertEquals(2, VideoLayoutHelper.getInstance().columns);
        assertEquals(4, VideoLayoutHelper.getInstance().rows);
        // The bridge suspends the scene manager set on ZMConfComponentMgr above, and the scene
        // then reports itself as suspended.
        VideoSceneBridge.getInstance().suspendVideoScene();
        assertTrue(scenes.isSuspended());
    }

    // A custom layout's active video is placed by percent of the view: x and width across, y and height down
    @Test
    public void activeVideoUnitIsPlacedByPercent() {
        SdkVideoManager videos = SdkVideoManager.getInstance();
        // Clears any units left by earlier calls, then makes the capture unit before the active
        // video unit, in the same order as the example run.
        videos.destroyAll();
        assertTrue(videos.createCaptureUnit(1920, 1080, 7));
        // The rect is computed from percentages of a view 1080 wide and 1920 tall: left is 10% of
        // 1080 = 108 and top is 20% of 1920 = 384. Width is 50% of 1080 = 540 and height is 25% of
        // 1920 = 480.
        assertTrue(videos.startActiveVideo(new MobileRTCVideoUnitRenderInfo(10, 20, 50, 25), 1920, 1080, 7));
        // The active video unit is the last one added to the list.
        SdkVideoUnit unit = (SdkVideoUnit) conf.getVideoObj().units.get(conf.getVideoObj().units.size() - 1);
        RendererUnitInfo rect = unit.getUnitInfo();
        assertEquals(108, rect.left);
        assertEquals(384, rect.top);
        assertEquals(540, rect.width);
        assertEquals(480, rect.height);
        assertTrue(unit.created);
        // Removes session 7 once its unit has been checked.
        videos.removeSession(7);
    }
    // After the meeting has left (leave complete), no new video units are made
    @Test
    public void noUnitsAfterLeaveComplete() {
        // Sends the conference event as a status update straight to ConfStatusMgr, with no leave
        // call before it.
        com.belrozo.videobox.confstatus.ConfStatusMgr.getInstance().onConfEventUpdate(new com.belrozo.videobox.conference.model.event.ConfCmdStatus(1, 0));
        assertFalse(SdkVideoManager.getInstance().createCaptureUnit(1920, 1080, 8));
        // setUp's reset starts the conference with an empty unit list, so zero shows that the
        // refused call added nothing.
        assertEquals(0, conf.getVideoObj().units.size());
    }
}
