/*
 * Exercises JWPlayerView inside a plain Robolectric Activity; setUp builds a new activity and view
 * for each test. Tests drive the player through the public API, and also through view.core(),
 * which exposes the player, an ad event source and a surface layout object. They then check child
 * views, WebView layer types and playback state, finishing work by idling or stepping the main
 * looper.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class JWPlayerViewTest {
    private Activity activity;
    private JWPlayerView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new JWPlayerView(activity, null);
        activity.setContentView(view);
    }

    /**
     * Loads the item before setup and also uses it as the config's one-item playlist; calling this
     * twice configures the same view again.
     */
    private PlaylistItem start(String file, String stretching) {
        PlaylistItem item = new PlaylistItem.Builder().file(file).build();
        view.load(item);
        view.setup(new PlayerConfig.Builder()
                .playlist(Collections.singletonList(item))
                .autostart(true)
                .stretching(stretching)
                .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{0.5f, 1f, 2f}))
                .build());
        return item;
    }

    /** 0.1 s of silence as a WAV file: a course video that ends at once. */
    private static File shortWav() throws IOException {
        int samples = 800;
        // The header is 44 bytes and the data is 800 samples x 2 bytes = 1600 bytes; the RIFF size
        // is 36 + 1600 = 1636, the file length of 1644 minus 8.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // PCM format 1, 1 channel, 8000 Hz, byte rate 8000 x 2 = 16000, block align 2, 16 bits per
        // sample, so 800 / 8000 = 0.1 s of audio.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        File file = File.createTempFile("lecture", ".wav");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    @Test
    public void courseVideoPlaysThroughToCompletion() throws Exception {
        // the course screen hosts one video after another, adding a complete listener for each
        AtomicInteger completed = new AtomicInteger();
        view.addOnCompleteListener(event -> completed.incrementAndGet());
        start(shortWav().toURI().toString(), "uniform");
        // A second listener and a second start on the same view; the later assertion that the
        // count is exactly 1 requires only one completion to be counted for the video played.
        view.addOnCompleteListener(event -> completed.incrementAndGet());
        start(shortWav().toURI().toString(), "uniform");

        Player player = view.core().player();
        assertTrue(player.getPlayWhenReady());
        assertTrue(view.getChildAt(0) instanceof AspectRatioFrameLayout);
        TextView rate = null;
        // Keeps the last TextView child as the playback-rate control, because the loop does not
        // stop at the first match.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                rate = (TextView) view.getChildAt(i);
            }
        }
        assertEquals("1.0x", rate.getText().toString());
        // With rates 0.5, 1 and 2, one click moves from 1.0x to the next rate, 2.0x, and the
        // player's speed must follow.
        rate.performClick();
        assertEquals("2.0x", rate.getText().toString());
        assertEquals(2f, player.getPlaybackParameters().speed, 0f);
        // Up to 300 rounds of 20 ms of looper time plus a 10 ms real sleep, giving about 6 s of
        // looper time and at least 3 s of real time, and stopping at the first completion.
        for (int i = 0; i < 300 && completed.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(1, completed.get());

        // onStop must take the surface frame out of child 0 and onResume must put it back.
        view.onStop();
        assertFalse(view.getChildAt(0) instanceof AspectRatioFrameLayout);
        view.onResume();
        assertTrue(view.getChildAt(0) instanceof AspectRatioFrameLayout);
        view.setFullscreen(true, true);
        assertTrue(view.getFullscreen());
        view.onDestroy();
    }

    @Test
    public void javascriptAdsPlayOnAHardwareLayerUntilSkippedOrTheirVastBreakEnds() throws Exception {
        start(shortWav().toURI().toString(), "uniform");
        WebView ad = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WebView) {
                ad = (WebView) view.getChildAt(i);
            }
        }
        com.longtailvideo.jwplayer.core.t core = view.core();

        // Ad events are pushed straight into the core's ad event source; a video/mp4 ad leaves the
        // WebView with no layer and the content player buffering.
        core.adEvents().b(new AdPlayEvent("video/mp4"));
        assertEquals(View.LAYER_TYPE_NONE, ad.getLayerType());
        assertEquals(Player.STATE_BUFFERING, core.player().getPlaybackState());

        // A vpaid-js creative switches the WebView to a hardware layer and stops the content
        // player.
        core.adEvents().b(new AdPlayEvent("vpaid-js"));
        assertEquals(View.LAYER_TYPE_HARDWARE, ad.getLayerType());
        assertEquals("the video stops for the ad", Player.STATE_IDLE, core.player().getPlaybackState());
        // Only the VAST break end returns the layer to software; an IMA break end leaves it
        // hardware.
        core.adEvents().b(new AdBreakEndEvent(AdSource.IMA));
        assertEquals(View.LAYER_TYPE_HARDWARE, ad.getLayerType());
        core.adEvents().b(new AdBreakEndEvent(AdSource.VAST));
        assertEquals(View.LAYER_TYPE_SOFTWARE, ad.getLayerType());

        core.adEvents().b(new AdPlayEvent("application/javascript"));
        core.adEvents().b(new AdSkippedEvent("application/javascript"));
        assertEquals(View.LAYER_TYPE_SOFTWARE, ad.getLayerType());
        view.onDestroy();
    }

    @Test
    public void videoSizeResizesTheSurfaceLayoutByStretchingAndTheFirstFrameLiftsTheOverlay() throws Exception {
        String file = shortWav().toURI().toString();
        String[] stretching = {"uniform", "fill", "exactfit"};
        int[] mode = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        for (int i = 0; i < stretching.length; i++) {
            start(file, stretching[i]);
            AspectRatioFrameLayout frame = (AspectRatioFrameLayout) view.getChildAt(0);
            assertTrue(frame.getChildAt(0) instanceof SurfaceView);
            // Set to a mode that no case expects, so the assertion proves the 1920x1080 size
            // report set the mode rather than leaving an earlier value.
            frame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            view.core().layout().a(1920, 1080, 0, 1f);
            shadowOf(Looper.getMainLooper()).idle();
            // Checks uniform to FIT, fill to ZOOM and exactfit to FILL; the message names the
            // stretching that failed.
            assertEquals(stretching[i], mode[i], frame.getResizeMode());
        }
        // Child 1 of the frame must be visible until the layout object's f() call has been handled
        // on the main looper, and invisible after.
        View overlay = ((AspectRatioFrameLayout) view.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        view.core().layout().f();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        view.onDestroy();
    }
}
