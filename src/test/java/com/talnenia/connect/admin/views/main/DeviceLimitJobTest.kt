/*
 * Loads the device-limit screen, waits for the stored mobile count, taps the increment control
 * once and then the update control, and checks that the store row for org-1 and the screen both
 * end up holding 2.
 */
package com.talnenia.connect.admin.views.main

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.main.activity.DeviceLimitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** The institute's device-login limit, raised by one mobile device and saved. */
@RunWith(RobolectricTestRunner::class)
class DeviceLimitJobTest {
    /**
     * Assigned by signIn before each test and stopped after it; the test reads its store.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun raisingTheMobileLimitIsSaved() {
        val activity = Robolectric.buildActivity(DeviceLimitActivity::class.java).setup().get()
        val mobile = activity.findViewById<TextView>(ViewIds.tvMobCount)
        // Waiting for the stored value of 1 before tapping means the increment starts from the
        // loaded count: 1 plus one gives the 2 checked below.
        waitUntil("the stored limit") { mobile.text.toString() == "1" }
        activity.findViewById<TextView>(ViewIds.tvMobInc).performClick()
        activity.findViewById<TextView>(ViewIds.tvUpdateLimit).performClick()
        waitUntil("the saved limit") {
            // The ?. calls make a missing row or field count as not yet saved, so the poll keeps
            // waiting instead of throwing.
            backend.store.first("deviceLimits", "orgId", "org-1")?.get("mobile")?.asInt == 2
        }
        // The screen keeps showing the saved value of 2 after the update.
        assertEquals("2", mobile.text.toString())
    }
}
