package com.talnenia.connect.views.fee

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.row
import com.talnenia.connect.ui.feemodule.FeeActivity
import com.talnenia.connect.views.fee.activity.PaymentDeeplinkActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/**
 * The student pays an unpaid installment from "Fees" (an order is opened on the server, the
 * payment screen gets it, and a captured payment of its amount counts in the student's fee details and the admin's fees
 * collected), and a fee push for an
 * installment already paid opens no payment. Starts at the screens
 * with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class FeeInstallmentJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun unpaidInstallmentOpensAPaymentOrderAndTheConfirmedPaymentReachesTheAdminsTotal() {
        val activity = Robolectric.buildActivity(YourInstallmentsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(ViewIds.rvYourInstallments)
        waitUntil { rv.adapter?.itemCount == 1 }
        rv.row(0).findViewById<View>(ViewIds.llPayNow).performClick()

        var started: Intent? = null
        waitUntil { started = shadowOf(activity).nextStartedActivity; started != null }
        val order = backend.store.all("paymentOrders").single { Store.str(it, "fee") == "fee-2" }
        assertEquals(TutorPaymentActivity::class.java.name, started!!.component!!.className)
        assertEquals("student", started!!.getStringExtra("type"))
        assertEquals("fee-2", started!!.getStringExtra("studentfeeid"))
        val orderId = started!!.getStringExtra("razorpayOrderId")!!
        assertEquals("order_" + Store.str(order, "_id"), orderId)

        // A captured payment of 15 rupees instead of 1,500 pays nothing; with 1,500 captured (the test's own call) the
        // installment is paid: the fee details show it, and the admin's fees collected today add it to 1,500.
        val pay = Robolectric.buildActivity(TutorPaymentActivity::class.java, started).setup().get()
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, 1500))
        waitUntil("the refusal") { pay.findViewById<View>(ViewIds.cdFailed).visibility == View.VISIBLE }
        assertFalse(backend.store.first("studentFees", "_id", "fee-2").get("status").asBoolean)
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, 150000))
        waitUntil { pay.findViewById<View>(ViewIds.cdSuccess).visibility == View.VISIBLE }
        val details = Robolectric.buildActivity(FeeActivity::class.java).setup().get()
        waitUntil("the fee details") { details.findViewById<TextView>(ViewIds.paid_amount).text == "3000" }
        assertEquals("0", details.findViewById<TextView>(ViewIds.due_amount).text.toString())
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val total = Robolectric.buildActivity(FeeStatsActivity::class.java).setup().get().findViewById<TextView>(ViewIds.tvTotalCollectedRevenue)
        waitUntil { total.text.contains("3,000") }
    }

    @Test
    fun aRefusedSessionShowsTheNoFeesNote() {
        Prefs.putString("token", "expired")
        val activity = Robolectric.buildActivity(YourInstallmentsActivity::class.java).setup().get()
        waitUntil("the refusal") { activity.findViewById<View>(ViewIds.llNofee).visibility == View.VISIBLE }
    }

    @Test
    fun aPaidInstallmentFromAPushOpensNoPayment() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentDeeplinkActivity::class.java).putExtra("studentFeeId", "fee-1")
        val activity = Robolectric.buildActivity(PaymentDeeplinkActivity::class.java, intent).setup().get()
        activity.findViewById<View>(ViewIds.btPay).performClick()
        waitUntil { backend.log.any { it.endsWith("/fees/student/init") } }
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, backend.store.all("paymentOrders").count { Store.str(it, "fee") == "fee-1" })
    }
}
