/*
 * Checks in a Robolectric activity that the legal notice dialog is shown and found by its type,
 * that an unrecognised type adds nothing, and that dismissing by type reports whether a dialog was
 * there.
 */
package app.ui.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import us.zoom.videomeetings.R;

/** The legal notice a host screen shows before a feature is used. */
@RunWith(RobolectricTestRunner.class)
public class LegalNoticeDialogTest {
    // A notice of type 1 offers "Continue", is found by type and dismissed; an unknown type shows nothing
    @Test
    public void noticeIsShownFoundAndDismissedByType() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup, because an AppCompat activity needs an AppCompat theme when it is
        // created.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        host.setup();
        FragmentManager fm = host.get().getSupportFragmentManager();
        LegalNoticeDialog.show(fm, 1, R.string.zm_btn_ok, R.string.zm_msg_recording_reminder);
        LegalNoticeDialog.show(fm, 9, R.string.zm_btn_ok, R.string.zm_msg_recording_reminder);
        LegalNoticeDialog dialog = LegalNoticeDialog.findDialog(fm, 1);
        assertNotNull(dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The negative button reads the Continue string, not the button string passed to show.
        assertEquals(host.get().getString(R.string.zm_btn_continue), alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(LegalNoticeDialog.findDialog(fm, 9));
        assertTrue(LegalNoticeDialog.dismiss(fm, 1));
        // Runs the removal queued by dismiss, so the second dismiss finds no dialog and returns
        // false.
        fm.executePendingTransactions();
        assertFalse(LegalNoticeDialog.dismiss(fm, 1));
        // Finishes the activity's lifecycle so it does not outlive the test.
        host.pause().stop().destroy();
    }
}
