package com.talnenia.connect.admin.views.feestats

import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Job 29's periods: each spinner label fetches its own period (today 1,500; this week also 700 paid three days ago). */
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
        val threeDaysAgo = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000))
        backend.store.insert("studentFees", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("studentId", "user-student"); addProperty("userName", "Sara Student")
            addProperty("batchId", "batch-1"); addProperty("amount", 700.0); addProperty("description", "Books")
            addProperty("paymentType", "Cash"); addProperty("paymentDate", threeDaysAgo); addProperty("reminderDate", threeDaysAgo)
            addProperty("status", true); addProperty("paidAt", threeDaysAgo)
        })
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(ViewIds.tvTotalCollectedRevenue)
        val transactions = activity.findViewById<RecyclerView>(ViewIds.rvFeeTransactions)
        waitUntil("today's total") { total.text.contains("1,500") && transactions.adapter?.itemCount == 1 }

        activity.findViewById<Spinner>(ViewIds.spTransactionFilter).setSelection(1)
        waitUntil("this week's total") { total.text.contains("2,200") && transactions.adapter?.itemCount == 2 }
    }
}
