/*
 * Covers the profile hub as a signed-in student. One practice answer is stored first so that the
 * hub has a subject to chart. The test opens ProfileViewActivity from the home drawer, finds its
 * StatsFragment, checks the My Stats link, the scatter chart and the subject picker dialog, and
 * then logs out. The logout must remove the student's sessions on the server, clear the saved
 * token and start AuthActivity.
 */
package com.talnenia.connect.views.stats

import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.ScatterChart
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.homepage.ProfileViewActivity
import com.talnenia.connect.views.profile.MyStatisticsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend

/**
 * The profile hub (home drawer -> profile) shows the student's name, charts the practised subjects and leads
 * to "My Stats"; its logout ends
 * the session on the server and goes back to sign-in with the local data cleared.
 */
@RunWith(RobolectricTestRunner::class)
class StatsFragmentTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun profileHubLeadsOnAndLogsOut() {
        // One practice answer, so that the hub charts its subject.
        AppSession.answerOnePracticeQuestion(backend)

        // The home activity does not need to be visible for the drawer's profile link to start an
        // intent.
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().get()
        home.findViewById<View>(ViewIds.llViewProfileDrawer).performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals(ProfileViewActivity::class.java.name, open.component!!.className)

        val profile = Robolectric.buildActivity(ProfileViewActivity::class.java, open).setup().get()
        // The StatsFragment is added asynchronously, so the test polls for it before using the
        // single one.
        waitUntil("the profile hub") { profile.supportFragmentManager.fragments.any { it is StatsFragment && it.view != null } }
        val hub = profile.supportFragmentManager.fragments.filterIsInstance<StatsFragment>().single()
        assertEquals("Sara Student", hub.requireView().findViewById<TextView>(ViewIds.tvUserName).text.toString())
        hub.requireView().findViewById<View>(ViewIds.llMyStats).performClick()
        assertEquals(MyStatisticsActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // The scatter chart's subject choice offers the practised subject, and the chart holds its subtopic.
        val chart = hub.requireView().findViewById<ScatterChart>(ViewIds.chart1)
        // The single stored answer must give exactly one scatter entry. The count reads as 0 until
        // the chart has data.
        waitUntil("the chart") { (chart.data?.entryCount ?: 0) == 1 }
        hub.requireView().findViewById<View>(ViewIds.select_subject).performClick()
        // The subject choice opens as a dialog, which the shadow returns as the latest one shown.
        val subjects = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.batches_recycler)
        assertEquals(1, subjects.adapter!!.itemCount)
        assertEquals("Mechanics", subjects.row(0).findViewById<TextView>(ViewIds.batch_name).text.toString())

        hub.requireView().findViewById<View>(ViewIds.btLogout).performClick()
        // Logout finishes the profile activity; the AuthActivity start is checked only after that.
        waitUntil("the logout") { profile.isFinishing }
        assertEquals(AuthActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // Every session held by the student must be gone from the server, not only the current
        // one.
        assertTrue(backend.store.all("sessions").none { it["userId"]?.asString == "user-student" })
        assertEquals("", Prefs.getString("token", ""))
    }
}
