/*
 * Checks that ZMMediaPlayerActivity.start hands the video path to the player screen in its intent.
 * It also checks that the screen, created from that intent, gives its PlayerView a player whose
 * current item points at the same file.
 */
package com.belrozo.videobox.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.belrozo.videobox.MeetingTestSupport;
import com.google.android.exoplayer2.ui.PlayerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import us.zoom.videomeetings.R;

/** Playing a chat video full screen. */
@RunWith(RobolectricTestRunner.class)
public class ZMMediaPlayerActivityTest {
    // The player screen is started with the file and gives the player view a player for it
    @Test
    public void startOpensPlayerForTheFile() {
        MeetingTestSupport.reset();
        // The path is expected under EXTRA_VIDEO_PATH in the recorded intent.
        ZMMediaPlayerActivity.start(RuntimeEnvironment.getApplication(), "/sdcard/clip.mp4");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("/sdcard/clip.mp4", started.getStringExtra(ZMMediaPlayerActivity.EXTRA_VIDEO_PATH));

        // The recorded intent is reused to build the screen, so the screen reads the same extra a
        // real launch would give it.
        ActivityController<ZMMediaPlayerActivity> screen = Robolectric.buildActivity(ZMMediaPlayerActivity.class, started).setup();
        PlayerView playerView = screen.get().findViewById(R.id.playerView);
        assertNotNull(playerView.getPlayer());
        // The current media item's URI path is compared, so the file path must pass into the URI
        // unchanged.
        assertEquals("/sdcard/clip.mp4", playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.getPath());
        // Takes the screen down in lifecycle order once the checks are done.
        screen.pause().stop().destroy();
    }
}
