/*
 * Exercises the static UI helpers that the conference screens call. Joining by number builds the
 * ConfActivity intent, ZmShareUtils drives the active conference's share session, VideoUtils reads
 * the camera list and the MDM mirror policy, and VideoRenderUnitUtils places overlays and draws
 * avatars. Each helper reads process-wide singletons, so setUp resets the meeting state and clears
 * the static MdmPolicy.mirrorPolicy before every test.
 */
package com.belrozo.videobox.confui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import com.belrozo.nydus.camera.ZMCameraMgr;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.MediaDevice;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.confstatus.ConfStatusMgr;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.util.ZMPolicyDataHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import us.belrozo.mdm.MdmPolicy;

/** The conference UI helpers: join, share, camera and video tile images. */
@RunWith(RobolectricTestRunner.class)
public class ConfUiTest {
    /**
     * The conference that reset() returns; tests add cameras and users to it.
     */
    private ConfMgr conf;

    @Before
    public void setUp() { conf = MeetingTestSupport.reset(); MdmPolicy.mirrorPolicy = null; }

    // Joining by meeting number opens the conference screen with the join parameters
    @Test
    public void joinByIdLaunchesConferenceScreen() {
        // joinById takes the screen name from the current profile, as the assertion on
        // wrapper.screenName shows.
        PTApp.getInstance().setCurrentUserProfile(new PTUserProfile("Ravi", false));
        PreMeetingUtils.joinById(RuntimeEnvironment.getApplication(), 0, "Standup", "123456789", "pw", null, false, null);
        // Robolectric records started activities instead of launching them. The next one recorded
        // is the join.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfActivity.class.getName(), started.getComponent().getClassName());
        // The join parameters travel as a single parcelable stored under the key confintent.
        ZMConfIntentWrapper wrapper = started.getParcelableExtra("confintent");
        assertEquals("123456789", wrapper.meetingNo);
        assertEquals("Ravi", wrapper.screenName);
    }

    // Share status and control through the active conference's share session, in a first and a second meeting
    @Test
    public void shareStartsPausesAndStops() {
        // Starts with no share running. Each following call returns true, and the status checks
        // follow the session through start, pause and stop.
        assertFalse(ZmShareUtils.isSharing());
        assertTrue(ZmShareUtils.startShareSession());
        assertTrue(ZmShareUtils.isScreenSharing());
        assertTrue(ZmShareUtils.pauseScreenShare());
        assertTrue(ZmShareUtils.isSharePaused());
        assertTrue(ZmShareUtils.stopShareSession());
        assertFalse(ZmShareUtils.isSharing());

        // Leaving and then dispatching a conference command moves on to a second meeting. Share
        // must start there just as it did in the first.
        ConfStatusMgr.getInstance().leaveConfByReason(0);
        ConfStatusMgr.getInstance().dispatchConfEvent(new ConfCmdStatus(1, 0));
        assertTrue(ZmShareUtils.startShareSession());
        assertTrue(ZmShareUtils.isScreenSharing());
    }

    // Camera choice and mirroring: the front camera mirrors unless the MDM policy says otherwise
    @Test
    public void cameraChoiceAndMirrorPolicy() {
        // Camera ids are strings: "0" is added as the back camera and "1" as the front.
        conf.getVideoObj().cameras.add(new MediaDevice("0", "back"));
        conf.getVideoObj().cameras.add(new MediaDevice("1", "front"));
        assertEquals(2, VideoUtils.getCameraCount());
        // The front camera id comes from ZMCameraMgr. The assertions expect that id to mirror
        // while "0" does not.
        assertTrue(VideoUtils.shouldMirrorCamera(ZMCameraMgr.getFrontCameraId()));
        assertFalse(VideoUtils.shouldMirrorCamera("0"));

        // An MDM value of false turns the mirror effect off for camera "1". With null there is no
        // policy, and the call then returns true.
        MdmPolicy.mirrorPolicy = false;
        assertFalse(VideoUtils.applyMirrorEffect("1"));
        MdmPolicy.mirrorPolicy = null;
        assertTrue(VideoUtils.applyMirrorEffect("1"));
        // With the policy cleared, the policy helper reads true for key 76 even though false is
        // given as the fallback.
        assertTrue(ZMPolicyDataHelper.getInstance().getBoolean(76, false));
    }

    // A video tile's overlay is placed by its alignment; a user without a picture gets the no-avatar image
    @Test
    public void tileImagesAreAlignedAndAvatarsDrawn() {
        // 65537 = left (1) + top (65536); 262148 = center (4) + center (262144)
        assertEquals(new Rect(0, 0, 40, 40), VideoRenderUnitUtils.computeAlignedRect(200, 100, 40, 40, 65537));
        // The centre case works out as (200 − 40) / 2 = 80 across and (100 − 40) / 2 = 30 down.
        // The 40 by 40 overlay therefore spans Rect(80, 30, 120, 70) as left, top, right, bottom.
        // The left-top case before it lands at the origin.
        assertEquals(new Rect(80, 30, 120, 70), VideoRenderUnitUtils.computeAlignedRect(200, 100, 40, 40, 262148));
        CmmUser phone = new CmmUser(3, "Lee");
        // The call-in user's bitmap still comes out at the requested width of 64.
        phone.pureCallInUser = true;
        conf.getUserList().addUser(phone);
        conf.getUserList().addUser(new CmmUser(4, "Kim"));
        assertEquals(64, VideoRenderUnitUtils.createUserAvatarBitmap(3, 64, 80).getWidth());
        // User 4 has no picture, so the width is compared with the no-avatar drawable's intrinsic
        // width, not with the requested size.
        Bitmap noPicture = VideoRenderUnitUtils.createUserAvatarBitmap(4, 64, 80);
        assertEquals(RuntimeEnvironment.getApplication().getDrawable(us.zoom.videomeetings.R.drawable.zm_conf_no_avatar).getIntrinsicWidth(),
                noPicture.getWidth());
    }
}
