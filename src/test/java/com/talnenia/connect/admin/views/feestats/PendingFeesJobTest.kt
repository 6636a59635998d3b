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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store
import java.util.Calendar

/**
 * Jobs 30 and 31: the batch's unpaid fees, split into pending (due in ten days, 1,500) and defaulters (due two days
 * ago, 800); the filter switches between them, a defaulter's installment is deleted, a pending one's date is moved.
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun pendingTab(): Pair<FeeStatsActivity, View> {
        val activity = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get()
        activity.findViewById<ViewPager2>(ViewIds.viewpager_admin_fees).currentItem = 1
        waitUntil("the pending tab") { activity.supportFragmentManager.fragments.any { it is PendingPaymentStatFragment && it.view != null } }
        val tab = activity.supportFragmentManager.fragments.first { it is PendingPaymentStatFragment }.requireView()
        return activity to tab
    }

    private fun amountShown(list: RecyclerView) = list.row(0).findViewById<TextView>(ViewIds.tv_admin_payment_amount).text.toString()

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
        assertEquals(true, amountShown(list).contains("1500"))

        tab.findViewById<View>(ViewIds.btnFilter).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.cdAscending).performClick()
        assertEquals(true, amountShown(list).contains("800"))
        tab.findViewById<View>(ViewIds.btnFilter).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.cdDescending).performClick()
        assertEquals(true, amountShown(list).contains("1500"))

        tab.findViewById<View>(ViewIds.btnFilter).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.cdAscending).performClick()
        action(activity, list, ViewIds.tvDeleteAction)
        waitUntil("the deleted installment") { backend.store.first("studentFees", "_id", "fee-3") == null }
        waitUntil("the emptied defaulters") { list.visibility == View.GONE }
        assertNull(backend.store.first("studentFees", "_id", "fee-3"))
    }

    @Test
    fun aPendingFeesDateIsMovedOnlyOnceADateIsPicked() {
        val (activity, tab) = pendingTab()
        val list = tab.findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data)
        waitUntil("the pending fee") { list.adapter?.itemCount == 1 }
        action(activity, list, ViewIds.tvEditDate)
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ModifyFeeCollectionDateBottomFragment>().single().requireView()
        val before = Store.str(backend.store.first("studentFees", "_id", "fee-2"), "paymentDate")
        sheet.findViewById<View>(ViewIds.btExtend).performClick()
        idle()
        assertEquals(before, Store.str(backend.store.first("studentFees", "_id", "fee-2"), "paymentDate"))

        sheet.findViewById<View>(ViewIds.tvNewDate).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 20) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        sheet.findViewById<View>(ViewIds.btExtend).performClick()
        val expected = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(day.time)
        try {
            waitUntil("the moved date") {
                Store.str(backend.store.first("studentFees", "_id", "fee-2"), "paymentDate")!!.startsWith(expected)
            }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; stored ${Store.str(backend.store.first("studentFees", "_id", "fee-2"), "paymentDate")}, " +
                "toast ${ShadowToast.getTextOfLatestToast()}, log ${backend.log.takeLast(4)}")
        }
    }
}
