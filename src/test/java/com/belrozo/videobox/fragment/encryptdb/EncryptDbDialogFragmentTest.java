/*
 * Checks the encrypt-database prompt's positive answer from end to end. The test installs a
 * messenger and a signed-in profile in PTApp, shows the dialog on a ConfActivity, presses the
 * positive button and drains the main looper. It then expects the messenger to be marked for
 * migration, the user signed out with logout type 1, the welcome screen started and the conference
 * screen finishing.
 */
package com.belrozo.videobox.fragment.encryptdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.WelcomeActivity;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The prompt to encrypt the local chat database. */
@RunWith(RobolectricTestRunner.class)
public class EncryptDbDialogFragmentTest {
    // "encrypt now" flags the migration, signs out, opens the welcome screen and closes the meeting screens
    @Test
    public void encryptNowMigratesAndSignsOut() {
        MeetingTestSupport.reset();
        ZoomMessenger messenger = new ZoomMessenger();
        // The messenger is kept in a local variable so its needMigrateDB flag can be read after
        // the click.
        PTApp.getInstance().setZoomMessenger(messenger);
        // A signed-in profile is set so that the null check afterwards shows the user was signed
        // out.
        PTApp.getInstance().setCurrentUserProfile(new PTUserProfile("Ravi", false));
        ActivityController<ConfActivity> screen = Robolectric.buildActivity(ConfActivity.class).setup();
        EncryptDbDialogFragment.newInstance().showNow(screen.get().getSupportFragmentManager(), "encrypt");
        // The newest dialog Robolectric recorded is the one the fragment just showed. The cast
        // holds only if the fragment builds an AlertDialog.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the assertions read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(messenger.needMigrateDB);
        assertEquals(1, PTApp.getInstance().getLastLogoutType());
        assertNull(PTApp.getInstance().getCurrentUserProfile());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
