/*
 * Each test starts from a reset conference manager and a freshly built ConfActivity, then drives
 * one meeting view inside it: an in-meeting app's users sheet, a text file reader and a sticker
 * grid. Views without a real window are measured and laid out by hand so their RecyclerViews
 * create child rows. Pending work is finished by idling Robolectric's main looper.
 */
package com.belrozo.videobox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.CmmConfAppMgr;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.view.mm.sticker.PrivateStickerListView;
import com.belrozo.videobox.view.mm.sticker.StickerItem;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import us.zoom.videomeetings.R;

/** Views of the meeting pieces shown on a meeting screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingViewsTest {
    private ConfMgr conf;
    private ActivityController<ConfActivity> screen;

    @Before
    public void setUp() { conf = MeetingTestSupport.reset(); screen = Robolectric.buildActivity(ConfActivity.class).setup(); }

    @After
    public void tearDown() { screen.pause().stop().destroy(); }

    // The bottom sheet of an in-meeting app lists the app, then its users
    @Test
    public void appUsersSheetListsTheAppsUsers() {
        // Index 0 of the items is the app that the sheet is shown for below; with its two users
        // the expected row count is 1 + 2 = 3.
        conf.confAppMgr.items.add(new CmmConfAppMgr.ConfAppItemHelper(new ConfAppProtos.ConfAppItem("app1", "Whiteboard", null),
                List.of(new CmmConfAppMgr.UserInfo("Ann", null), new CmmConfAppMgr.UserInfo("Bo", null))));
        AppUsersBottomSheetFragment.show(screen.get().getSupportFragmentManager(), 0);
        // Runs pending main-looper work, such as the fragment transaction, before the sheet is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AppUsersBottomSheetFragment sheet = (AppUsersBottomSheetFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(AppUsersBottomSheetFragment.TAG);
        RecyclerView list = sheet.getView().findViewById(R.id.recyclerViewUsers);
        // Without a measure and layout pass the RecyclerView attaches no rows and getChildAt
        // returns null; the 400x800 bounds must fit all three rows for getChildAt(2) to exist.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the header naming the app and the user rows follow, so child 2 is the second
        // user, Bo.
        TextView header = list.getChildAt(0).findViewById(R.id.txtAppInfo);
        assertEquals(screen.get().getString(R.string.zm_third_app_notice_list_people_top_133459, "Whiteboard"), header.getText().toString());
        TextView second = list.getChildAt(2).findViewById(R.id.txtUserName);
        assertEquals("Bo", second.getText().toString());
    }

    // A text file is shown one line a row; opening another file replaces the rows
    @Test
    public void fileReaderShowsTheLinesOfTheLatestFile() throws Exception {
        File first = new File(screen.get().getCacheDir(), "first.txt");
        File second = new File(screen.get().getCacheDir(), "second.txt");
        Files.write(first.toPath(), "one\ntwo\nthree\n".getBytes());
        Files.write(second.toPath(), "alpha\n".getBytes());
        ZMFileReaderView reader = new ZMFileReaderView(screen.get());
        reader.setTxtFile(first.getPath());
        waitForRows(reader, 3);
        reader.setTxtFile(second.getPath());
        // One row, not 3 + 1 = 4, shows that the second file's lines replaced the first file's
        // lines rather than being appended to them.
        waitForRows(reader, 1);
        assertEquals(1, reader.getAdapter().getItemCount());
    }

    /**
     * Polls up to 200 times, sleeping 10 ms and idling the main looper each time, so rows that
     * appear after setTxtFile returns have about 2 s to arrive; the final assertion reports the
     * count reached if they never do.
     */
    private static void waitForRows(RecyclerView view, int rows) throws InterruptedException {
        for (int i = 0; i < 200 && view.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, view.getAdapter().getItemCount());
    }

    // The sticker grid shows the stickers, reports clicks and refreshes a downloaded one
    @Test
    public void stickerGridShowsAndReportsStickers() {
        PrivateStickerListView grid = new PrivateStickerListView(screen.get());
        // A one-element array lets the lambda record the clicked item, because a captured local
        // must stay effectively final.
        StickerItem[] clicked = new StickerItem[1];
        grid.setOnStickerClickListener(item -> clicked[0] = item);
        grid.setStickers(List.of(new StickerItem("s1", null), new StickerItem("s2", null)));
        grid.measure(0, 0);
        grid.layout(0, 0, 500, 500);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The adapter's stable id for a sticker equals the hashCode of its id string.
        assertEquals("s1".hashCode(), grid.getAdapter().getItemId(0));
        grid.getChildAt(1).performClick();
        assertEquals("s2", clicked[0].getId());
        grid.onStickerDownloaded("s2.png", 0);
        assertTrue(grid.getAdapter().hasStableIds());
    }
}
