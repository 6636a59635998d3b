/*
 * Checks that a PhotoFolder drops photos whose files do not exist. Two real files are created in
 * the cache directory on either side of a path that does not exist. getItemPaths is expected to
 * return the two real paths in the order they were given.
 */
package com.belrozo.videobox.photopicker.model;

import static org.junit.Assert.assertEquals;

import com.belrozo.videobox.MeetingTestSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker's folder of photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFolderTest {
    // Photos whose files are gone are left out of the folder
    @Test
    public void missingFilesAreDropped() throws Exception {
        MeetingTestSupport.reset();
        File a = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        File c = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.jpg");
        // Empty files are enough here, since only their existence is tested.
        a.createNewFile();
        c.createNewFile();
        List<PhotoItem> items = new ArrayList<>();
        items.add(new PhotoItem(1, a.getPath()));
        // The missing photo sits between the two present ones, so the result also shows that the
        // order is kept.
        items.add(new PhotoItem(2, "/nowhere/b.jpg"));
        items.add(new PhotoItem(3, c.getPath()));
        PhotoFolder folder = new PhotoFolder();
        folder.setItems(items);
        assertEquals(List.of(a.getPath(), c.getPath()), folder.getItemPaths());
    }
}
