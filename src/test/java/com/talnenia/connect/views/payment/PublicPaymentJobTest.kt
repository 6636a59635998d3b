/*
 * Walks the public payment flow across three screens, each built from the intent the previous one
 * started. The input screen refuses a bad amount. The password screen leads to an order stored in
 * the backend. The gateway screen then launches checkout with options taken from that order. The
 * backend is started without any sign-in, so the flow runs from the login screen with no session.
 */
package com.talnenia.connect.views.payment

import android.view.View
import android.widget.EditText
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.loginScreen
import com.talnenia.connect.AppSession.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * From the login screen the launcher reaches (its pay-fees link), a student pays the institute an amount: e-mail, then the account's password, and a
 * payment order for that amount is opened with the gateway, which is asked for it in paise. An amount starting with 0
 * is refused.
 */
@RunWith(RobolectricTestRunner::class)
class PublicPaymentJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun anAmountIsPaidAfterThePassword() {
        val login = loginScreen()
        login.findViewById<View>(ViewIds.tvPayment).performClick()
        val input = Robolectric.buildActivity(PublicPaymentInputActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // Waits until orgId is non-blank, since the stored order's organisation is checked as
        // org-1 later.
        waitUntil("the institute") { input.orgId.isNotBlank() }
        // The leading zero in 0500 is what gets this amount refused; the e-mail set next stays in
        // its field for the second try.
        input.findViewById<EditText>(ViewIds.etAmount).setText("0500")
        input.findViewById<EditText>(ViewIds.etPhoneNo).setText("student@chirm.example")
        input.findViewById<View>(ViewIds.btnNext).performClick()
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast())
        // The refusal shows a toast and starts no screen at all.
        assertNull(shadowOf(input).nextStartedActivity)

        // Only the amount changes and a note is added; the e-mail from the refused try is reused.
        input.findViewById<EditText>(ViewIds.etAmount).setText("1500")
        input.findViewById<EditText>(ViewIds.etNote).setText("Lab fee")
        input.findViewById<View>(ViewIds.btnNext).performClick()
        val verify = shadowOf(input).nextStartedActivity
        assertEquals(PublicPaymentOtpActivity::class.java.name, verify.component!!.className)

        val otp = Robolectric.buildActivity(PublicPaymentOtpActivity::class.java, verify).setup().get()
        otp.findViewById<EditText>(ViewIds.etEmailPassword).setText("student123")
        otp.findViewById<View>(ViewIds.btnPay).performClick()
        lateinit var gateway: android.content.Intent
        // nextStartedActivity consumes the intent, so the poll saves it in gateway the moment one
        // appears; a later read would give null.
        waitUntil("the payment order") { shadowOf(otp).nextStartedActivity?.let { gateway = it } != null }
        assertEquals(PublicPaymentGatewayActivity::class.java.name, gateway.component!!.className)
        // single() also proves exactly one order exists, so the refused first try stored nothing.
        val order = backend.store.all("publicPayments").single()
        assertEquals(1500, order["amount"].asInt)
        assertEquals("org-1", Store.str(order, "organisation"))
        assertEquals("Lab fee", Store.str(order, "notes"))
        // The order id handed to the gateway screen must be the one stored with the order.
        assertEquals(Store.str(order, "razorpayOrderId"), gateway.getStringExtra("orderId"))
        // The gateway counts paise: the 1500 order asks it for 150000.
        val checkout = Robolectric.buildActivity(PublicPaymentGatewayActivity::class.java, gateway).setup().get()
        // Checkout is started for a result with its settings as a JSON string under OPTIONS;
        // parsing that string exposes amount and order_id.
        val options = JSONObject(shadowOf(checkout).nextStartedActivityForResult.intent.getStringExtra("OPTIONS")!!)
        assertEquals(150000L, options.getLong("amount"))
        assertEquals(Store.str(order, "razorpayOrderId"), options.getString("order_id"))
    }
}
