/*
 * Checks ZmFileIOUtils copies: a 10,000-byte stream copied whole in 1024-byte steps, a copy that
 * the progress callback aborts, a 30 MB copy whose late stop request is ignored, and a file copy
 * in the app's cache directory.
 */
package us.zoom.androidlib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stream and file copies. */
@RunWith(RobolectricTestRunner.class)
public class ZmFileIOUtilsTest {
    // A copy reports progress and may be aborted early; files are copied whole
    @Test
    public void streamsAndFilesAreCopied() throws Exception {
        byte[] data = new byte[10000];
        // (byte) i wraps every 256 values, so the data cycles 0..127, -128..-1. A dropped or
        // shifted chunk then shows up in the compare.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ZmFileIOUtils.copyStream(new ByteArrayInputStream(data), out, (written, total) -> true, 1024));
        assertArrayEquals(data, out.toByteArray());
        // A callback that returns false stops the copy, and copyStream reports false.
        assertFalse(ZmFileIOUtils.copyStream(new ByteArrayInputStream(data), new ByteArrayOutputStream(), (written, total) -> false, 1024));
        // a stop asked from 80% of a 30 MB copy comes past the 75% mark, so the copy runs to its end
        byte[] big = new byte[30 * 1024 * 1024];
        ByteArrayOutputStream bigOut = new ByteArrayOutputStream(big.length);
        // This overload takes no buffer size. total / 10 * 8 is 31,457,280 / 10 = 3,145,728, times
        // 8 = 25,165,824 bytes, the 80% point. Every byte still arrives.
        assertTrue(ZmFileIOUtils.copyStream(new ByteArrayInputStream(big), bigOut, (written, total) -> written < total / 10 * 8));
        assertEquals(big.length, bigOut.size());

        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.bin");
        File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dst.bin");
        Files.write(src.toPath(), data);
        // The file copy reuses the 10,000-byte pattern, written to src.bin in the cache directory.
        assertTrue(ZmFileIOUtils.copyFile(src.getPath(), dst.getPath()));
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
    }
}
