/*
 * Checks that an attendee dialog refreshes only for user events about its own attendee. A subclass
 * counts calls to onAttendeeChanged and shows an empty dialog. The test shows that dialog on a
 * live ConfActivity and sends, through ConfControllerMgr, one update for the attendee and one for
 * another user. It then lets the main looper run and expects exactly one refresh.
 */
package com.belrozo.videobox.fragment.attendee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.conf.control.ConfControllerMgr;
import com.belrozo.videobox.view.ConfChatAttendeeItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A dialog about one attendee refreshes itself when an update about that attendee arrives. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDialogFragmentTest {
    /**
     * The class is public and static so the fragment manager can recreate it through the default
     * constructor, as Android requires of fragments.
     */
    public static class OneAttendeeDialog extends AttendeeDialogFragment {
        int changes;
        @Override protected void onAttendeeChanged() { changes++; }
        /**
         * Returns createEmptyDialog(), so only the refresh hook carries behaviour in this
         * subclass.
         */
        @Override public Dialog onCreateDialog(Bundle state) { return createEmptyDialog(); }
    }

    // User-event type 2 (an update) about the attendee refreshes the dialog
    @Test
    public void userUpdateAboutTheAttendeeRefreshesTheDialog() {
        MeetingTestSupport.reset();
        ActivityController<ConfActivity> screen = Robolectric.buildActivity(ConfActivity.class).setup();
        OneAttendeeDialog dialog = new OneAttendeeDialog();
        // The id 5 ties this item to the first event below. The 9 in the second event matches no
        // attendee.
        dialog.attendeeItem = new ConfChatAttendeeItem("Ann", "ann@example.org", 5);
        // showNow commits the transaction at once, so the dialog is attached before any event
        // arrives.
        dialog.showNow(screen.get().getSupportFragmentManager(), "attendee");

        ConfControllerMgr.getInstance().onUserEvent(2, 5, 5, 0);
        ConfControllerMgr.getInstance().onUserEvent(2, 9, 9, 0);
        // Advances the main looper by 300 ms so that work posted while handling the events runs
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1, dialog.changes);
        screen.pause().stop().destroy();
    }
}
