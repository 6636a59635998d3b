/*
 * Drives the splash screen against a locally started backend and checks where it goes and what it
 * caches in Prefs. Each test launches it through `launch()`, which advances real time and
 * main-looper time together until the splash starts another screen. The first test starts with no
 * session, so the splash opens the intro. The second stores a token, a role and a login flag for
 * each case, and clears Prefs between cases so that one role's flag cannot decide the next launch.
 */
package com.talnenia.connect.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.ui.appintro.WelcomeActivity
import com.talnenia.connect.views.homepage.HomepageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.time.Duration

/** The launch looks the organisation up by package, caches it, and after its delay routes by session and role. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A fresh backend for each test, so no state carries over from another test.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Started before any launch, because the splash asks it for the organisation as soon as it
        // is created.
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    /** Launches the splash and waits (real time for the backend, looper time for the delay) for the screen it opens. */
    private fun launch(): Intent {
        // setup() runs create, start and resume, so the lookup and the delay are already under way
        // when the loop begins.
        val splash: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The whole wait is capped at 10 s of wall-clock time.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // The real sleep gives the backend's thread time to answer, which looper time alone
            // cannot do.
            Thread.sleep(20)
            // Each pass moves posted work 200 ms forward, so a delay of d ms is reached about
            // d/200 passes after the reply arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // nextStartedActivity removes the intent it returns, so the first screen seen is the
            // result; the splash must already be finishing by then.
            shadowOf(splash).nextStartedActivity?.let { assertTrue(splash.isFinishing); return it }
        }
        // Reached only if no screen was started within the 10 s.
        throw AssertionError("the splash opened no screen")
    }

    @Test
    fun withoutASessionTheOrganisationIsCachedAndTheIntroOpens() {
        assertEquals(WelcomeActivity::class.java.name, launch().component?.className)
        assertEquals("org-1", Prefs.getString("my_organization", ""))
        assertEquals("Chirm Connect", Prefs.getString("app_name", ""))
        assertTrue(Prefs.getBoolean("parent_module_enabled", false))
    }

    @Test
    fun aSessionOpensTheHomeOfItsRole() {
        // Each triple holds a role number, the login flag that role sets, and the home class
        // expected; roles 2 and 3 share the admin home.
        for ((role, flag, home) in listOf(
            Triple(1, "loggedIn", HomepageActivity::class.java.name),
            Triple(2, "admin_logged_in", AdminHomePageActivity::class.java.name),
            Triple(3, "admin_logged_in", AdminHomePageActivity::class.java.name),
            Triple(6, "parent_logged_in", "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity")
        )) {
            // Without this, the flag from an earlier role would stay set and could decide the
            // route.
            Prefs.clear()
            // A non-empty token stands for a session; the role and flag then choose the home
            // screen.
            Prefs.putString("token", "a-session")
            Prefs.putInt("user_role", role)
            Prefs.putBoolean(flag, true)
            assertEquals(home, launch().component?.className)
        }
    }
}
