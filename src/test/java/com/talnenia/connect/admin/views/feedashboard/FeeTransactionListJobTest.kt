/*
 * Checks that the day tab's recent list shows four transactions, while the "view all" screen it
 * opens lists every fee paid today. Four fees paid now are inserted first, then the dashboard is
 * opened and the started intent is replayed into the full list screen.
 */
package com.talnenia.connect.admin.views.feedashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.feedashboard.activity.FeeDashboardActivity
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeDayFragment
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** The day tab's "view all" lists every fee collected today, not only the four the tab shows. */
@RunWith(RobolectricTestRunner::class)
class FeeTransactionListJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun viewAllListsEveryFeeCollectedToday() {
        // The payment time is written in UTC with milliseconds and a `Z` suffix, in the ISO format
        // used for stored dates, so these fees count as paid today.
        val paidNow = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())
        // Amounts run 100, 200, 300, 400 for i = 1 to 4, each with a distinct "Book i"
        // description.
        for (i in 1..4) {
            backend.store.insert("studentFees", JsonObject().apply {
                addProperty("orgId", "org-1"); addProperty("studentId", "user-student"); addProperty("userName", "Sara Student")
                addProperty("batchId", "batch-1"); addProperty("amount", 100.0 * i); addProperty("description", "Book $i")
                addProperty("paymentType", "Cash"); addProperty("paymentDate", paidNow); addProperty("reminderDate", paidNow)
                addProperty("status", true); addProperty("paidAt", paidNow)
            })
        }
        val dashboard = Robolectric.buildActivity(FeeDashboardActivity::class.java).setup().get()
        waitUntil("the day tab") { dashboard.supportFragmentManager.fragments.any { it is FeeDayFragment && it.view != null } }
        val day = dashboard.supportFragmentManager.fragments.first { it is FeeDayFragment }.requireView()
        val recent = day.findViewById<RecyclerView>(ViewIds.rvRecentTransactions)
        // Four rows on the tab, even though five fees were paid today, shows the tab is capped.
        waitUntil("today's four latest") { recent.adapter?.itemCount == 4 }
        day.findViewById<View>(ViewIds.btnViewAll).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(LatestTransactionListActivity::class.java.name, intent.component!!.className)

        // The captured intent is replayed so the list screen gets whatever extras the dashboard
        // put on it.
        val all = Robolectric.buildActivity(LatestTransactionListActivity::class.java, intent).setup().get()
        val list = all.findViewById<RecyclerView>(ViewIds.rvTransactions)
        // Five rows: the four inserted here plus one fee the backend already holds for today.
        waitUntil("all of today's fees") { list.adapter?.itemCount == 5 }
        // Row 4 is the last of the five and must be one of Sara's inserted fees.
        assertEquals("Sara Student", list.row(4).findViewById<TextView>(ViewIds.tvStudentName).text.toString())
    }
}
