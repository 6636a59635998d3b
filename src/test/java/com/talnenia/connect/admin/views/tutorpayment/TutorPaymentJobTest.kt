/*
 * Checks the institute's subscription-fee payment from the admin home to the payment screen
 * against a test backend signed in as the admin. Before each test a tutorFees row for org-1 is
 * stored and kept in fee, whose paid flag the tests read after each step. The first test opens the
 * fee's reminder sheet on the home screen, follows Pay to the payment activity and feeds its
 * onPaymentSuccess callback first a gateway report with nothing captured, then a captured payment
 * of the full amount. The second builds the payment screen directly and reports a gateway error.
 */
package com.talnenia.connect.admin.views.tutorpayment

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * The institute's subscription fee: the admin home shows the due fee's reminder sheet, whose Pay creates an
 * order and opens the payment screen; the fee
 * stays unpaid until a captured payment of its amount is recorded (only by the test's own call), and a gateway failure
 * shows the failed card.
 */
@RunWith(RobolectricTestRunner::class)
class TutorPaymentJobTest {
    private lateinit var backend: Backend
    /**
     * The fee row stored in start; its paid flag is read after each payment step.
     */
    private lateinit var fee: JsonObject

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // Reminded since yesterday, due in three days.
        val day = { n: Int -> Instant.now().plus(Duration.ofDays(n.toLong())).truncatedTo(ChronoUnit.SECONDS).toString() }
        fee = backend.store.insert("tutorFees", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("amount", 2999.0); addProperty("paid", false)
            addProperty("reminderDate", day(-1)); addProperty("paymentDate", day(3))
        })
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theHomeShowsTheDueFeeWhosePayOpensThePaymentAndTheFeeStaysUnpaidUntilConfirmed() {
        val home = Robolectric.buildActivity(AdminHomePageActivity::class.java).setup().get()
        // The sheet is found by its fragment tag and awaited until its view exists.
        waitUntil("the fee's reminder") { home.supportFragmentManager.findFragmentByTag("Payment fragment")?.view != null }
        val sheet = home.supportFragmentManager.findFragmentByTag("Payment fragment")!!.requireView()
        // The label shows the stored Double 2999.0 as it prints, after the rupee sign.
        assertEquals("Pay ₹2999.0", sheet.findViewById<TextView>(ViewIds.tvPayNow).text.toString())
        sheet.findViewById<TextView>(ViewIds.tvPayNow).performClick()

        var payment: Intent? = null
        // Started activities are consumed one by one until a TutorPaymentActivity intent turns up,
        // so another screen the home starts first does not end the wait.
        waitUntil("the payment screen") {
            shadowOf(home).nextStartedActivity?.also { payment = it }?.component?.className == TutorPaymentActivity::class.java.name
        }
        val pay = Robolectric.buildActivity(TutorPaymentActivity::class.java, payment).setup().get()
        assertEquals(View.GONE, pay.findViewById<View>(ViewIds.cdSuccess).visibility)
        assertFalse(fee.get("paid").asBoolean)

        // The gateway's report with no captured payment is refused; with 2,999 captured (the test's own call) it is paid.
        val orderId = payment!!.getStringExtra("razorpayOrderId")!!
        // A report with no captured payment behind it must show the failed card and leave the fee
        // unpaid.
        pay.onPaymentSuccess(null, AppSession.gatewayReport(orderId))
        waitUntil("the refusal") { pay.findViewById<View>(ViewIds.cdFailed).visibility == View.VISIBLE }
        assertFalse(fee.get("paid").asBoolean)
        // 299900 here is the 2,999 capture the comment above names; after it the success card
        // shows and the fee is paid.
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, 299900))
        waitUntil("the confirmed payment") { pay.findViewById<View>(ViewIds.cdSuccess).visibility == View.VISIBLE }
        assertTrue(fee.get("paid").asBoolean)
    }

    @Test
    fun aFailedPaymentShowsTheFailedCard() {
        // The intent is built by hand with the type, order_x as the order id and the fee's _id; no
        // order is created in this test.
        val intent = Intent().putExtra("type", "tutor").putExtra("razorpayOrderId", "order_x").putExtra("tutorfeeId", Store.str(fee, "_id"))
        val pay = Robolectric.buildActivity(TutorPaymentActivity::class.java, intent).setup().get()
        // Asserted with no wait, so the failed card must be shown inside the error callback
        // itself, and the fee must stay unpaid.
        pay.onPaymentError(2, "Payment cancelled", null)
        assertEquals(View.VISIBLE, pay.findViewById<View>(ViewIds.cdFailed).visibility)
        assertFalse(fee.get("paid").asBoolean)
    }
}
