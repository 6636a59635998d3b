/*
 * Runs either as a JUnit test or from main, which points Robolectric at an android-all jar on the
 * class path and exits by the result. The single test asserts nothing and prints what it sees: the
 * frame's resize mode for four stretching values, the ad WebView's layer type after four ad
 * events, and the view's first child after setup, onStop and onResume.
 */
package com.longtailvideo.jwplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.a.a.a_2;
import com.longtailvideo.jwplayer.core.a.a.i;
import com.longtailvideo.jwplayer.core.m;
import com.longtailvideo.jwplayer.core.t;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.g.u;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.player.b.b;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/**
 * Drives the player's internal pieces (first commit: player.b.b surface layout, g.u ad-layer switch)
 * inside the stand-in player core, under Robolectric, and prints what they computed.
 *   java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
 *        com.longtailvideo.jwplayer.example.PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    public static void main(String[] args) {
        // Uses the folder of a class-path entry whose file name starts with android-all- and ends
        // with .jar as Robolectric's dependency directory; if several entries match, the last one
        // wins, and if none match the property stays unset.
        for (String jar : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (jar.matches(".*/android-all-[^/]*\\.jar")) {
                System.setProperty("robolectric.dependency.dir", new File(jar).getParent());
            }
        }
        System.setProperty("robolectric.offline", "true");
        // Offline mode stops Robolectric from downloading, and with preinstrumented jars off it
        // instruments the android-all jar itself.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The exit status is 0 only when the test passed.
        System.exit(JUnitCore.runClasses(PlayerExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JWPlayerView view = new JWPlayerView(activity, null);
        activity.setContentView(view);

        // Surface layout: a 1920x1080 video under each stretching mode.
        for (String stretching : new String[]{"uniform", "fill", "exactfit", "none"}) {
            PlayerConfig config = new PlayerConfig.Builder().stretching(stretching).build();
            // A new layout object for each mode; a() and b() run before the frame is read from
            // child 0, and a(true) runs after each printout.
            b layout = new b(activity, view, new Handler(Looper.getMainLooper()), new m(config));
            layout.a();
            layout.b();
            AspectRatioFrameLayout frame = (AspectRatioFrameLayout) view.getChildAt(0);
            layout.a(1920, 1080, 0, 1f);
            // Idled so that main-thread work from the size report has run before the mode is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The legend matches AspectRatioFrameLayout's RESIZE_MODE_FIT 0, FILL 3 and ZOOM 4.
            System.out.println("stretching " + stretching + " -> resize mode " + frame.getResizeMode()
                    + " (0 fit, 3 fill, 4 zoom), layout children " + frame.getChildCount());
            layout.a(true);
        }

        // Ad layer: the WebView's layer type as ad events arrive.
        t core = new t(activity, view);
        a_2 adEvents = new a_2();
        WebView adView = new WebView(activity);
        // Nothing keeps the constructed object; the printed WebView layer is the only sign of how
        // it reacts to events from adEvents.
        new u(adView, core, adEvents, new i(), core);
        Object[] events = {new AdPlayEvent("video/mp4"), new AdPlayEvent("vpaid-js"),
                new AdBreakEndEvent(AdSource.IMA), new AdBreakEndEvent(AdSource.VAST)};
        for (Object event : events) {
            // Each event goes to the b overload for its type; print followed by println puts the
            // event and its layer on one line.
            if (event instanceof AdPlayEvent) {
                adEvents.b((AdPlayEvent) event);
                System.out.print("ad play " + ((AdPlayEvent) event).getCreativeType());
            } else {
                adEvents.b((AdBreakEndEvent) event);
                System.out.print("ad break end " + ((AdBreakEndEvent) event).getClient());
            }
            System.out.println(" -> WebView layer " + adView.getLayerType() + " (0 none, 1 software, 2 hardware)");
        }

        // The public API as the course screen calls it.
        PlaylistItem item = new PlaylistItem.Builder().file("file:///course/intro.mp4").build();
        view.load(item);
        view.setup(new PlayerConfig.Builder().playlist(Collections.singletonList(item)).autostart(true).build());
        // The other tests expect an AspectRatioFrameLayout as the first child here, and expect it
        // to be gone after onStop.
        System.out.println("setup: first child " + view.getChildAt(0).getClass().getSimpleName()
                + ", " + view.getChildCount() + " children");
        view.onStop();
        System.out.println("onStop: first child " + view.getChildAt(0).getClass().getSimpleName());
        view.onResume();
        System.out.println("onResume: first child " + view.getChildAt(0).getClass().getSimpleName());
        view.onDestroy();
    }
}
