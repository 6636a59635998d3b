/*
 * Checks that the fee stats screen fetches a fresh total and transaction list for each period
 * picked in its spinner. Today's total is 1,500 from one transaction. Position 1 adds the 700 paid
 * three days ago, for 2,200 from two transactions.
 */
package com.talnenia.connect.admin.views.feestats

import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** The periods of the collected fees: each spinner label fetches its own period (today 1,500; this week also the seeded 700 paid three days ago). */
@RunWith(RobolectricTestRunner::class)
class CollectedFeesPeriodJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun thisWeekAddsTheFeePaidThreeDaysAgo() {
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(ViewIds.tvTotalCollectedRevenue)
        val transactions = activity.findViewById<RecyclerView>(ViewIds.rvFeeTransactions)
        // The total and the list count are awaited together because both come from the same fetch.
        waitUntil("today's total") { total.text.contains("1,500") && transactions.adapter?.itemCount == 1 }

        // Spinner position 1 is this week's period; selecting it must trigger a new fetch.
        activity.findViewById<Spinner>(ViewIds.spTransactionFilter).setSelection(1)
        // 1,500 + 700 = 2,200, drawn from two transactions.
        waitUntil("this week's total") { total.text.contains("2,200") && transactions.adapter?.itemCount == 2 }
    }
}
