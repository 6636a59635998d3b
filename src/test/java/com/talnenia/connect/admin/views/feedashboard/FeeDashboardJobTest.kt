/*
 * Checks that the fee dashboard's day and week pages show the sums the server computes, and that
 * tapping a transaction opens its details screen with that transaction's id. The `page` helper
 * waits until a given page fragment has a view, because the pages attach asynchronously after
 * setup. The day page is used both for its revenue text and for its transaction list.
 */
package com.talnenia.connect.admin.views.feedashboard

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.feedashboard.activity.FeeDashboardActivity
import com.talnenia.connect.admin.views.feedashboard.activity.FeeTransactionDetailsActivity
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeDayFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeWeekFragment
import com.talnenia.connect.row
import com.talnenia.connect.utils.Constants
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

/**
 * The fee dashboard sums what the server stores for each period: today's collected fee (1,500 paid
 * today), the week's pending fees (800 due two days ago), and a tapped transaction opens its details.
 */
@RunWith(RobolectricTestRunner::class)
class FeeDashboardJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Polls until a fragment of type T has its view, then returns the first fragment of that type;
     * the reified T lets the `is` checks run against the real class.
     */
    private inline fun <reified T : Fragment> page(activity: FeeDashboardActivity): T {
        waitUntil("the ${T::class.simpleName} page") {
            activity.supportFragmentManager.fragments.any { it is T && it.view != null }
        }
        return activity.supportFragmentManager.fragments.first { it is T } as T
    }

    @Test
    fun periodsShowTheirSumsAndATransactionOpensItsDetails() {
        val activity = Robolectric.buildActivity(FeeDashboardActivity::class.java).setup().get()
        val day = page<FeeDayFragment>(activity).requireView()
        waitUntil("today's revenue") {
            // The grouping comma is matched because the total shows as formatted text, e.g.
            // "1,500", not as a raw number.
            day.findViewById<TextView>(ViewIds.tvTotalRevenue).text.contains("1,500")
        }
        val week = page<FeeWeekFragment>(activity).requireView()
        waitUntil("the week's pending fees") {
            week.findViewById<TextView>(ViewIds.tvPendingFees).text.contains("800")
        }

        val list = day.findViewById<RecyclerView>(ViewIds.rvRecentTransactions)
        // One transaction is expected on the day page, the fee paid today.
        waitUntil("today's transaction") { list.adapter?.itemCount == 1 }
        list.row(0).findViewById<android.view.View>(ViewIds.clTransaction).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FeeTransactionDetailsActivity::class.java.name, started.component!!.className)
        // The extra must carry the stored id of the tapped fee, `fee-1`.
        assertEquals("fee-1", started.getStringExtra(Constants.TRANSACTION_ID))
        // The backend log must show the chart request, which makes sure the dashboard fetched its
        // chart data as well as its totals.
        assertTrue(backend.log.contains("POST /admin/fees/transactions/chart"))
    }
}
