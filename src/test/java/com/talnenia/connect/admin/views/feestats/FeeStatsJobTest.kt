/*
 * Drives the fee-statistics screen of a signed-in admin against a local backend under Robolectric,
 * and polls with waitUntil until the data loaded in the background shows up. Each test signs in
 * before it runs and stops the backend after it. The first test checks today's collected total and
 * transaction list, then follows the collect-fee card into the batch chooser. The second test
 * clicks the report download and reads the PDF through downloadedReport, a helper that
 * PendingFeesJobTest also calls.
 */
package com.talnenia.connect.admin.views.feestats

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.app.DownloadManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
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
import java.net.HttpURLConnection
import java.net.URL

/** The fees collected today with their transactions and report, and "collect fee" choosing a batch. */
@RunWith(RobolectricTestRunner::class)
class FeeStatsJobTest {
    /**
     * Assigned in start before each test, and stop depends on it being set.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    companion object {
        /** The text of the report the download manager was handed, fetched as it fetches it (200 asked). */
        fun downloadedReport(): String {
            val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
            waitUntil("the report's download") { downloads.requestCount > 0 }
            // Takes the first request found among ids 0, 1 and 2. A report queued under any later
            // id would make first() throw NoSuchElementException.
            val url = shadowOf((0L..2L).mapNotNull { downloads.getRequest(it) }.first()).uri.toString()
            val connection = URL(url).openConnection() as HttpURLConnection
            assertEquals(200, connection.responseCode)
            return connection.inputStream.readBytes().toString(Charsets.ISO_8859_1).also { assertTrue(it.startsWith("%PDF")) }
        }
    }

    @Test
    fun showsTodaysCollectedFeesAndOpensTheBatchChoiceToCollectOne() {
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(ViewIds.tvTotalCollectedRevenue)
        // The total is compared as formatted text: rupee sign, space, thousands separator and two
        // decimals.
        waitUntil("today's collected total") { total.text.toString() == "₹ 1,500.00" }
        val transactions = activity.findViewById<RecyclerView>(ViewIds.rvFeeTransactions)
        waitUntil("today's transactions") { transactions.adapter?.itemCount == 1 }

        // The shadow records the started intent without launching it, so the test builds the batch
        // activity itself from that intent.
        activity.findViewById<View>(ViewIds.cdCollectFee).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InstallmentBatchActivity::class.java.name, next.component!!.className)
        val batches = Robolectric.buildActivity(InstallmentBatchActivity::class.java, next).setup().get()
        val rv = batches.findViewById<RecyclerView>(ViewIds.rvBatchesRegistered)
        // Needs at least one batch, not an exact count.
        waitUntil("the batches") { (rv.adapter?.itemCount ?: 0) >= 1 }
    }

    @Test
    fun todaysReportDownloadsAPdfOfTheFeesCollected() {
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        // The collected tab's button may be inflated after setup, so the test polls until it is
        // non-null before clicking it.
        waitUntil("the collected tab") { activity.findViewById<View>(ViewIds.bt_download_statement_collected) != null }
        activity.findViewById<View>(ViewIds.bt_download_statement_collected).performClick()
        val report = downloadedReport()
        // The whole report is passed as the assertion message, so a failure shows the full body.
        assertTrue(report, report.contains("(Fees collected: 1500.0)") && report.contains("(Sara Student, Tuition, first month: 1500.0)"))
    }
}
