/*
 * Drives VideoStatusMgr against a live conference screen. resumeMyVideoIfNeeded reads the started
 * flag in ConfDataHelper and asks the conference's VideoSessionMgr to start the camera.
 * stopMyVideoIfStarted stops it and reports whether it did. setUp resets shared meeting state and
 * brings a ConfActivity up before each test, and tearDown takes it down afterwards, so no test
 * sees another's screen or flags.
 */
package com.belrozo.videobox.confstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import us.zoom.videomeetings.R;

/** My camera video kept in step with the conference screen's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class VideoStatusMgrTest {
    /**
     * The video session of the conference that reset() returned; both tests steer it and read it
     * back.
     */
    private VideoSessionMgr video;
    /**
     * Robolectric's setup() runs the activity through create, start and resume, so the resume
     * calls below get a screen that is on show.
     */
    private ActivityController<ConfActivity> screen;

    @Before
    public void setUp() {
        ConfMgr conf = MeetingTestSupport.reset();
        video = conf.getVideoObj();
        screen = Robolectric.buildActivity(ConfActivity.class).setup();
    }

    @After
    public void tearDown() { screen.pause().stop().destroy(); }

    // Video that was on is restarted on resume and stopped on stop
    @Test
    public void myVideoResumesAndStops() {
        // Marks video as on before, which is the case in which resume is expected to start the
        // camera.
        ConfDataHelper.getInstance().setMyVideoStarted(true);
        VideoStatusMgr.getInstance().resumeMyVideoIfNeeded(screen.get());
        assertTrue(video.isVideoStarted());
        // The call returns true because video was running. Afterwards the session reports that it
        // has stopped.
        assertTrue(VideoStatusMgr.getInstance().stopMyVideoIfStarted());
        assertFalse(video.isVideoStarted());
    }

    // Its error path: the camera does not start, the user is told once and the flag is cleared
    @Test
    public void cameraFailureShowsAlertAndClearsFlag() {
        ConfDataHelper.getInstance().setMyVideoStarted(true);
        // Makes the session's start call fail, which sends resume down its error path.
        video.startMyVideoResult = false;
        VideoStatusMgr.getInstance().resumeMyVideoIfNeeded(screen.get());
        // The alert is matched by its title string resource. ShadowAlertDialog returns the newest
        // alert that was shown, which is the one raised by the failed start.
        assertEquals(screen.get().getString(R.string.zm_alert_start_camera_failed_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(ConfDataHelper.getInstance().isMyVideoStarted());
    }
}
