package com.talnenia.connect.admin.views.feestats

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** Jobs 29 and 32: the fees collected today with their transactions, and "collect fee" choosing a batch. */
@RunWith(RobolectricTestRunner::class)
class FeeStatsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTodaysCollectedFeesAndOpensTheBatchChoiceToCollectOne() {
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(ViewIds.tvTotalCollectedRevenue)
        waitUntil("today's collected total") { total.text.contains("1,500") }
        val transactions = activity.findViewById<RecyclerView>(ViewIds.rvFeeTransactions)
        waitUntil("today's transactions") { transactions.adapter?.itemCount == 1 }

        activity.findViewById<android.view.View>(ViewIds.cdCollectFee).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InstallmentBatchActivity::class.java.name, next.component!!.className)
        val batches = Robolectric.buildActivity(InstallmentBatchActivity::class.java, next).setup().get()
        val rv = batches.findViewById<RecyclerView>(ViewIds.rvBatchesRegistered)
        waitUntil("the batches") { (rv.adapter?.itemCount ?: 0) >= 1 }
    }
}
