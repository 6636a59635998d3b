/*
 * Opens the institute screen under a student session and waits for the institute's name to load.
 * It then checks the phone and e-mail, and that the call card starts a dial intent for the same
 * number.
 */
package com.talnenia.connect.views.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** "My institute" shows the institute's name and contacts; Call dials its number. */
@RunWith(RobolectricTestRunner::class)
class MyInstituteActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTheInstituteAndDialsIt() {
        val activity = Robolectric.buildActivity(MyInstituteActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(ViewIds.tvInstituteName)
        // The name arriving is the signal that loading finished, so phone and e-mail are read only
        // after it.
        waitUntil("the institute") { name.text.toString() == "Chirm Academy" }
        assertEquals("9000000000", activity.findViewById<TextView>(ViewIds.tvPhNumber).text.toString())
        assertEquals("office@chirm.example", activity.findViewById<TextView>(ViewIds.tvInstMail).text.toString())

        activity.findViewById<View>(ViewIds.cdCall).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The tel: URI must carry the same number shown in tvPhNumber.
        assertEquals("tel:9000000000", dial.data.toString())
    }
}
