/*
 * Exercises the pending-fees tab, the second page of the fee-stats pager, under Robolectric
 * against a local backend signed in as admin. pendingTab moves the pager and waits until the tab's
 * fragment has a view. action opens the first row's options and clicks an entry in the single
 * ActionsLayout sheet. idle flushes the main looper between clicks so that dialogs and sheets are
 * attached before they are looked up. The tests cover switching the filter, deleting a defaulter's
 * installment, the total and report, and moving a due date that the student then sees.
 */
package com.talnenia.connect.admin.views.feestats

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.fees.fragment.ActionsLayout
import com.talnenia.connect.admin.views.fees.fragment.ModifyFeeCollectionDateBottomFragment
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
import com.talnenia.connect.admin.views.feestats.fragments.PendingPaymentStatFragment
import com.talnenia.connect.row
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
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
import java.util.Calendar

/**
 * The batch's unpaid fees, split into pending (due in ten days, 1,500) and defaulters (due two days
 * ago, 800), their total and report; the filter switches between them, a defaulter's installment is deleted, a
 * pending one's date is moved and the student sees the new date.
 */
@RunWith(RobolectricTestRunner::class)
class PendingFeesJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs all tasks queued on the main looper. Dialogs and fragment transactions started by a
     * click are only present after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun pendingTab(): Pair<FeeStatsActivity, View> {
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        // Setting currentItem to 1 makes ViewPager2 create the pending tab's fragment, whose view
        // is awaited next.
        activity.findViewById<ViewPager2>(ViewIds.viewpager_admin_fees).currentItem = 1
        waitUntil("the pending tab") { activity.supportFragmentManager.fragments.any { it is PendingPaymentStatFragment && it.view != null } }
        // Picks the fragment the wait found. requireView throws if its view has been destroyed in
        // the meantime.
        val tab = activity.supportFragmentManager.fragments.first { it is PendingPaymentStatFragment }.requireView()
        return activity to tab
    }

    /**
     * Reads only row 0, so callers assert on whichever fee is listed first.
     */
    private fun amountShown(list: RecyclerView) = list.row(0).findViewById<TextView>(ViewIds.tv_admin_payment_amount).text.toString()

    /**
     * Idles after opening the options so the ActionsLayout sheet is attached, and again after the
     * action so its effect runs. single() fails if there is no sheet or more than one.
     */
    private fun action(activity: FragmentActivity, list: RecyclerView, id: Int) {
        list.row(0).findViewById<View>(ViewIds.ivOptions).performClick()
        idle()
        activity.supportFragmentManager.fragments.filterIsInstance<ActionsLayout>().single().requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun theFilterShowsDefaultersAndADefaultersInstallmentIsDeleted() {
        val (activity, tab) = pendingTab()
        val list = tab.findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data)
        waitUntil("the pending fee") { list.adapter?.itemCount == 1 }
        // Uses contains because the shown amount carries formatting around the digits.
        assertEquals(true, amountShown(list).contains("1500"))

        tab.findViewById<View>(ViewIds.btnFilter).performClick()
        idle()
        // Ascending shows the overdue 800 fee. Descending brings back the 1500 fee that is due
        // later.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.cdAscending).performClick()
        assertEquals(true, amountShown(list).contains("800"))
        tab.findViewById<View>(ViewIds.btnFilter).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.cdDescending).performClick()
        assertEquals(true, amountShown(list).contains("1500"))

        tab.findViewById<View>(ViewIds.btnFilter).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.cdAscending).performClick()
        // Switches back to defaulters so that the delete acts on the 800 installment. Once that
        // list empties, the RecyclerView is hidden rather than left with zero rows.
        action(activity, list, ViewIds.tvDeleteAction)
        waitUntil("the emptied defaulters") { list.visibility == View.GONE }
    }

    @Test
    fun theTotalHasOneRupeeSignAndTheReportDownloadsTheUnpaidFees() {
        val (_, tab) = pendingTab()
        // 2,300 is the pending 1,500 plus the defaulter's 800, shown with a single rupee sign.
        waitUntil("the pending total") { tab.findViewById<TextView>(ViewIds.tvTotalRevenue).text.toString() == "₹ 2,300.00" }
        tab.findViewById<View>(ViewIds.bt_download_statement).performClick()
        val report = FeeStatsJobTest.downloadedReport()
        assertTrue(report, report.contains("(Fees pending: 2300.0)") && report.contains("(Ravi Student, Lab fee: 800.0)"))
    }

    @Test
    fun aPendingFeesDateIsMovedOnlyOnceADateIsPicked() {
        val (activity, tab) = pendingTab()
        val list = tab.findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data)
        waitUntil("the pending fee") { list.adapter?.itemCount == 1 }
        action(activity, list, ViewIds.tvEditDate)
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ModifyFeeCollectionDateBottomFragment>().single().requireView()
        // Clicking extend before any date is picked must send no request: no backend log entry may
        // end in /modify-date.
        sheet.findViewById<View>(ViewIds.btExtend).performClick()
        idle()
        assertTrue(backend.log.none { it.endsWith("/modify-date") })

        sheet.findViewById<View>(ViewIds.tvNewDate).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The new due day is twenty days from today, later than the original ten-day due date. The
        // same Calendar also builds the expected text below.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 20) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        // The positive button hands the picked date to the sheet. Only after that does extend send
        // the change.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        sheet.findViewById<View>(ViewIds.btExtend).performClick()
        waitUntil("the date's change") { backend.log.any { it.endsWith("/modify-date") } }

        // Sara's own fees show the installment due on the new day.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val fees = Robolectric.buildActivity(YourInstallmentsActivity::class.java).setup().get().findViewById<RecyclerView>(ViewIds.rvYourInstallments)
        // Expects a two-digit day, a short month name and a four-digit year in the default locale.
        // The row text only has to contain it.
        val expected = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault()).format(day.time)
        waitUntil("the moved date") { fees.adapter?.itemCount == 1 && fees.row(0).findViewById<TextView>(ViewIds.tvPaymentDate).text.contains(expected) }
    }
}
