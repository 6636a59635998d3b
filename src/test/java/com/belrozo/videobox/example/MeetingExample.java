/*
 * Runs one pass through a meeting from start to end and prints what each part computed, instead of
 * asserting. It attaches the application, registers a fresh ConfMgr as instance 1 with a meeting
 * id and one user, and opens the conference screen. A status message, a thumbnail command, SDK
 * video placement and analytics calls then run against that state. Leaving and destroying the
 * screen come last, and the activity started after that is read back with its reason extra.
 */
package com.belrozo.videobox.example;

import android.content.Intent;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.conf.control.ConfControllerMgr;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.context.uisession.ZmMainThumbnailSession;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.event.ConfThumbnailRunData;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import com.belrozo.videobox.conference.model.message.ConfUICmdMessage;
import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.confinst.session.ConfInstMgr;
import com.belrozo.videobox.confstatus.ConfStatusMgr;
import com.belrozo.videobox.hiddensession.IMUtils;
import com.belrozo.videobox.sdk.SdkVideoManager;
import com.belrozo.videobox.tracking.MeetingTracker;
import com.belrozo.videobox.tracking.TrackingEvent;
import com.belrozo.videobox.view.video.ActiveVideoView;
import com.belrozo.videobox.view.video.ThumbnailRenderView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import us.zoom.internal.SdkVideoUnit;
import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;
import us.zoom.videomeetings.R;

/**
 * Drives the meeting SDK pieces' public calls on the stand-in host (engine, conference screen) under Robolectric and
 * prints what they computed. Run: mvn -B -o test -Dtest=MeetingExample, or this class's main() on the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingExample {
    /**
     * Runs the class through JUnitCore, so the Robolectric runner still applies. It exits with 0
     * on success and 1 on any failure.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(MeetingExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // Attaches the Robolectric application so the code under test has an application object to
        // work with.
        VideoBoxApplication.attach(RuntimeEnvironment.getApplication());
        ConfMgr conf = ConfMgr.resetForTest();
        // Registers the fresh conference as type 1, the instance the rest of the run reads.
        ConfInstMgr.getInstance().putConfInst(1, conf);
        conf.confContext.meetingId = "123456789";
        // The same user id is passed to the thumbnail command below, so the thumbnail view reports
        // this id back.
        conf.getUserList().addUser(new CmmUser(16778240, "Ada"));
        ActivityController<ConfActivity> screen = Robolectric.buildActivity(ConfActivity.class).setup();

        // Sends a conference-status-changed native message carrying 13. The print that follows
        // shows the language code and the engine log it left on the conference.
        ConfControllerMgr.getInstance().onConfNativeMsg(new ConfNativeMsg<>(ZmConfNativeMsgType.CONF_STATUS_CHANGED, 13));
        System.out.println("conference ready: language " + conf.getConfStatusObj().langcode + ", engine log " + conf.monitorLogs);

        // Runs the main thumbnail as video for the user added above, in conference instance 1. The
        // view looked up next reports whether it ran and for which user.
        ConfContextManager.getInstance().sendUICmd(new ConfUICmdMessage<>(ZmConfUICmdType.MAIN_THUMBNAIL_RUN,
                new ConfThumbnailRunData(1, 16778240L, ZmMainThumbnailSession.Type.Video, new ActiveVideoView(0, 16778240L))));
        ThumbnailRenderView thumb = screen.get().findViewById(R.id.thumbnailRenderView);
        System.out.println("thumbnail running=" + thumb.running + " for user " + thumb.getUserId());

        SdkVideoManager videos = SdkVideoManager.getInstance();
        // Makes the capture unit first, then the active video unit, which is placed at 10%, 20%,
        // 50% and 25% of the view.
        videos.createCaptureUnit(1920, 1080, 1);
        videos.startActiveVideo(new MobileRTCVideoUnitRenderInfo(10, 20, 50, 25), 1920, 1080, 1);
        // Index 1 is the unit added after the capture unit. Its rect comes out as left 108, top
        // 384, width 540 and height 480, because the view is 1080 wide and 1920 tall.
        RendererUnitInfo rect = ((SdkVideoUnit) conf.getVideoObj().units.get(1)).getUnitInfo();
        System.out.println("active video unit at " + rect + " in a 1080x1920 view");

        MeetingTracker.sendMuteEvent(true);
        MeetingTracker.sendCameraOnEvent(true);
        // Prints the tracked events queued by the two tracking calls above.
        System.out.println("analytics sent: " + TrackingEvent.drainOutbox());
        System.out.println("meeting link? " + IMUtils.isZoomMeetingLink("https://acme.zoomdev.us/j/123456789"));

        // The run leaves, dispatches the conference event and then tears down the screen. The next
        // started activity is the screen opened after leaving, and a missing reason extra prints
        // -1.
        ConfStatusMgr.getInstance().leaveConfByReason(0);
        ConfStatusMgr.getInstance().dispatchConfEvent(new ConfCmdStatus(1, 1));
        screen.pause().stop().destroy();
        Intent end = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("left (engine leave=" + conf.leaveCalled + "), then opened " + end.getComponent().getShortClassName()
                + " with reason " + end.getIntExtra("reason", -1));
    }
}
