/*
 * Follows the emoji package from a downloaded zip to the installed set and the recently used list.
 * A zip holding config.json is written to the cache directory. The parse handler reads it and
 * promotes the pending version in preferences to the installed one. notifyInstallSuccess then
 * narrows the category to the meeting subset. The handlers come from the EmojiManager singleton,
 * so reset() runs first.
 */
package com.belrozo.videobox.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.util.PreferenceUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emoji package installed from its zip, the meeting subset and the recent list. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {
    /**
     * The two emoji keys, written as UTF-16 surrogate pairs. CLAP is the one the meeting subset is
     * expected to keep.
     */
    private static final String CLAP = "\uD83D\uDC4F", GRIN = "\uD83D\uDE00";

    // A downloaded package is parsed and becomes the installed version; recent emojis are kept
    @Test
    public void packageInstallsAndRecentListPersists() throws Exception {
        MeetingTestSupport.reset();
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "emojione.zip");
        // try-with-resources closes the stream, so the zip is complete on disk before the parser
        // opens it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"categories\":[{\"name\":\"people\",\"emojis\":[{\"key\":\"" + CLAP + "\"},{\"key\":\"" + GRIN + "\"}]}]}")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The pending version that the parser is expected to promote to the installed version key.
        PreferenceUtil.saveStringValue("common_emoji_peding_version", "3");
        EmojiParseHandler parser = EmojiManager.getInstance().getEmojiParseHandler();
        assertTrue(parser.parseEmoji(zip.getAbsolutePath()));
        assertEquals("3", PreferenceUtil.readStringValue("common_emoji_version", null));

        EmojiManager.getInstance().notifyInstallSuccess();
        // Of the two emojis in the config, one remains in the category after the install notice,
        // and CLAP is reported as a meeting emoji.
        assertEquals(1, parser.getCategories().get(0).getEmojis().size());
        assertTrue(parser.isConfEmoji(parser.getCommonEmojiByKey(CLAP)));

        RecentEmojiHandler recent = EmojiManager.getInstance().getRecentEmojiHandler();
        recent.addFrequentUsedEmoji(GRIN, true);
        recent.addFrequentUsedEmoji(CLAP, true);
        // Adding the first key again creates no duplicate. The list stays at two keys, with that
        // key first.
        recent.addFrequentUsedEmoji(GRIN, true);
        assertEquals(List.of(GRIN, CLAP), recent.getFrequentUsedEmojiKeys());
    }
}
