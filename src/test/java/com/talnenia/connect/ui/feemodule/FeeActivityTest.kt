/*
 * Signs in as the student and opens FeeActivity against the seeded backend fee data. One test
 * checks the totals and the payments list. The other removes the student's fee rows first and
 * expects a toast and a closed screen.
 */
package com.talnenia.connect.ui.feemodule

import com.talnenia.connect.AppSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** The student opens fee details and sees total, paid and due (summed from the installments) and the paid ones. */
@RunWith(RobolectricTestRunner::class)
class FeeActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTotalPaidDueAndPayments() {
        val activity = Robolectric.buildActivity(FeeActivity::class.java).setup().get()
        // The total reaching "3000" signals that loading has finished, so the other fields can be
        // read without waiting.
        waitUntil { activity.findViewById<TextView>(ViewIds.total_amount).text == "3000" }
        // Paid is 1500 and due is 3000 − 1500 = 1500.
        assertEquals("1500", activity.findViewById<TextView>(ViewIds.paid_amount).text.toString())
        assertEquals("1500", activity.findViewById<TextView>(ViewIds.due_amount).text.toString())
        // Only one paid installment is listed.
        assertEquals(1, activity.findViewById<RecyclerView>(ViewIds.fee_recycler).adapter!!.itemCount)
    }

    @Test
    fun aStudentWithoutFeeRowsIsToldAndTheScreenCloses() {
        // Every studentFees row for user-student is removed before the activity is built, so its
        // first load finds none.
        backend.store.where("studentFees", "studentId", "user-student").forEach { backend.store.remove("studentFees", it.get("_id").asString) }
        val activity = Robolectric.buildActivity(FeeActivity::class.java).setup().get()
        // The screen finishes itself when there are no rows, and the toast shows the reason.
        waitUntil { activity.isFinishing }
        assertEquals("No fee details found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
