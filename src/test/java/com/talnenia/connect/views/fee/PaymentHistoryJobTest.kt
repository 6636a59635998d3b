/*
 * Counts the student's paid fee rows straight from the store, then opens the history screen. It
 * checks that the list shows exactly that many rows and that the no-payments note stays hidden.
 */
package com.talnenia.connect.views.fee

import com.talnenia.connect.AppSession
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.views.fee.activity.PaymentHistoryActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend
import server.Store

/**
 * "Payments" lists the student's paid fee installments only (the seeded student has one paid and one unpaid).
 * Starts at the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentHistoryJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun onlyPaidInstallmentsAreListed() {
        // Status is compared as the string "true", and only rows for "user-student" count, so
        // unpaid rows and other students' rows are left out.
        val paid = backend.store.where("studentFees") { Store.str(it, "studentId") == "user-student" && Store.str(it, "status") == "true" }.size
        val activity = Robolectric.buildActivity(PaymentHistoryActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(ViewIds.rvPaymentHistory)
        // Waits only for an adapter to be set, not for a given count, so the count is read as soon
        // as the list is first filled.
        waitUntil { rv.adapter != null }
        // Requiring exactly one paid row first keeps an empty store from passing as 0 equals 0.
        assertEquals(1, paid)
        assertEquals(paid, rv.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.llNoPayments).visibility)
    }
}
