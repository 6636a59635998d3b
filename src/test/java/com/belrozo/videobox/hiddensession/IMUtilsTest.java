/*
 * Checks IMUtils' chat policy answers against state held in PTApp and ZoomMessenger. Download
 * checks look a file up by web id and test its extension against PTApp's download options, showing
 * an alert when a download is refused. The external-group check compares each group admin's
 * organisation with the user's. Hidden sessions are a flag stored per session id. reset() runs
 * first because all of this state lives in singletons.
 */
package com.belrozo.videobox.hiddensession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomFile;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import us.zoom.videomeetings.R;

/** Chat policy checks as the chat screens ask them. */
@RunWith(RobolectricTestRunner.class)
public class IMUtilsTest {
    // The admin's download policy, meeting links, external groups and hidden sessions
    @Test
    public void chatPoliciesFollowTheAdminAndTheOrganisations() {
        MeetingTestSupport.reset();
        ZoomMessenger messenger = new ZoomMessenger();
        PTApp.getInstance().setZoomMessenger(messenger);
        // Maps the exe extension to 0, which the assertions below show refuses the download. pdf
        // has no entry and is allowed.
        PTApp.getInstance().downloadOptions.put("exe", 0);
        ZoomFile setup = new ZoomFile("w-exe", "setup.exe", 1);
        ZoomFile notes = new ZoomFile("w-pdf", "notes.pdf", 1);
        // Files are found by web id, so the id passed to canDownloadFileByWebId must match these
        // keys.
        PTApp.getInstance().getZoomFileContentMgr().byWebId.put("w-exe", setup);
        PTApp.getInstance().getZoomFileContentMgr().byWebId.put("w-pdf", notes);

        // The refusal shows its alert on a screen, so a ConfActivity is running during the two
        // download checks.
        ActivityController<ConfActivity> screen = Robolectric.buildActivity(ConfActivity.class).setup();
        assertTrue(IMUtils.canDownloadFileByWebId(screen.get(), "w-pdf"));
        assertFalse(IMUtils.canDownloadFileByWebId(screen.get(), "w-exe"));
        assertEquals(screen.get().getString(R.string.zm_msg_file_format_not_support_downloading_title_151901),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The remaining checks need no screen, so it is taken down here.
        screen.pause().stop().destroy();

        // A nine-digit meeting number starting with 1 passes, and the same length starting with 0
        // fails. A link with an empty host fails even with a ten-digit number.
        assertTrue(IMUtils.isZoomMeetingLink("https://acme.zoomdev.us/j/123456789"));
        assertFalse(IMUtils.isZoomMeetingLink("https://acme.zoomdev.us/j/012345678"));
        assertFalse(IMUtils.isZoomMeetingLink("https:///j/9876543210"));

        ZoomGroup group = new ZoomGroup("g1");
        group.admins.add("admin@partner.org");
        messenger.groups.put("g1", group);
        // Organisations are looked up per JID. The admin and the user differ here, so the group
        // counts as having an external admin.
        messenger.orgByJid.put("admin@partner.org", "partner");
        messenger.orgByJid.put("me@acme.org", "acme");
        assertTrue(IMUtils.hasExternalGroupAdminOrOwner("me@acme.org", "g1"));
        // Moving the admin into the user's organisation makes the same check false.
        messenger.orgByJid.put("admin@partner.org", "acme");
        assertFalse(IMUtils.hasExternalGroupAdminOrOwner("me@acme.org", "g1"));

        // Setting the flag and then clearing it both take effect at once for the same id.
        HiddenSessionStore.setHiddenSession("s-42", true);
        assertTrue(HiddenSessionStore.isHiddenSession("s-42"));
        HiddenSessionStore.setHiddenSession("s-42", false);
        assertFalse(HiddenSessionStore.isHiddenSession("s-42"));
    }
}
