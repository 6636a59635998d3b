/*
 * Builds the router with the extras a tapped parent push carries, while signed in as a parent.
 * Routing happens while setup() runs, so there is nothing to wait for. The test checks the screen
 * named in "screen", that "tab" is passed on, and that the router finishes.
 */
package com.talnenia.connect.views

import android.content.Intent
import com.talnenia.connect.AppSession
import com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/** A tapped parent push opens the parent module's screen it names, with the push's data, and the router closes. */
@RunWith(RobolectricTestRunner::class)
class RoutingActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Starts the backend with a parent session stored, the session this route is used under.
        backend = AppSession.signIn(AppSession.PARENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aParentPushOpensTheNamedScreen() {
        // "ROUTE" and "module" pick the parent path, "screen" names the class to open, and "tab"
        // is expected on the started intent.
        val push = Intent(RuntimeEnvironment.getApplication(), RoutingActivity::class.java)
            .putExtra("ROUTE", "PARENT").putExtra("module", "parent").putExtra("tab", "attendance")
            .putExtra("screen", ParentDashboardActivity::class.java.name)
        val router = Robolectric.buildActivity(RoutingActivity::class.java, push).setup().get()
        // Already recorded during setup(), so it can be read at once.
        val next = shadowOf(router).nextStartedActivity
        assertEquals(ParentDashboardActivity::class.java.name, next.component!!.className)
        assertEquals("attendance", next.getStringExtra("tab"))
        assertTrue(router.isFinishing)
    }
}
