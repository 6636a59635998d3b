/*
 * Tests a student's installment list with a delete, and the payout account flow: without an
 * account, the installment screen shows a sheet whose close button opens the account form, and
 * that form checks its fields before storing. No bank account is seeded here, which is what makes
 * the sheet appear. `studentFees` reads the store directly, so assertions check what the server
 * holds and not only the list.
 */
package com.talnenia.connect.admin.views.fees

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.fees.activity.AddConnectPaymentActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.admin.views.fees.fragment.PaymentInfoBottomSheet
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/** A student's installments, deleting one, and the payout account that fee collection needs. */
@RunWith(RobolectricTestRunner::class)
class InstallmentJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Opens the installment list for `user-student` in `batch-1` through the intent extras the
     * screen reads.
     */
    private fun openInstallments(): InstallmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InstallmentActivity::class.java)
            .putExtra("student_id", "user-student").putExtra("batchID", "batch-1")
        return Robolectric.buildActivity(InstallmentActivity::class.java, intent).setup().get()
    }

    /**
     * Queried again each time it is called, so it always returns the current stored fees.
     */
    private fun studentFees() = backend.store.where("studentFees", "studentId", "user-student")

    @Test
    fun listsTheInstallmentsAndDeletesOne() {
        val activity = openInstallments()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvCreatedInstallments)
        waitUntil("the installments") { list.adapter?.itemCount == 2 }

        val row = list.row(0)
        // The stored id is taken before the click so the test can confirm that this exact record,
        // not just some record, was removed.
        val firstId = Store.str(studentFees()[0], "_id")
        row.findViewById<TextView>(ViewIds.tvDelete).performClick()

        waitUntil("the list after the delete") { list.adapter?.itemCount == 1 }
        // Only one fee remains, so the delete removed exactly one record.
        assertEquals(1, studentFees().size)
        assertTrue(studentFees().none { Store.str(it, "_id") == firstId })
    }

    @Test
    fun withoutPayoutAccountTheAccountSheetShowsAndClosingItOpensTheAccountScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), InstallmentActivity::class.java)
            .putExtra("student_id", "user-student").putExtra("batchID", "batch-1")
        val screen = Robolectric.buildActivity(InstallmentActivity::class.java, intent).setup()
        waitUntil("the payout account sheet") {
            screen.get().supportFragmentManager.findFragmentByTag("Payment fragment") != null
        }
        // Turned while the sheet shows, the screen asks again: one sheet shows, the one that can open the account screen.
        val activity = screen.recreate().get()
        waitUntil("the payout account sheet again") {
            activity.supportFragmentManager.fragments.filterIsInstance<PaymentInfoBottomSheet>().singleOrNull()?.view != null
        }
        val sheet = activity.supportFragmentManager.findFragmentByTag("Payment fragment") as PaymentInfoBottomSheet
        sheet.requireView().findViewById<ImageView>(ViewIds.imgClose).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertNotNull("closing the sheet opens the account screen", started)
        assertEquals(AddConnectPaymentActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun theAccountScreenChecksItsFieldsThenStoresTheAccount() {
        val activity = Robolectric.buildActivity(AddConnectPaymentActivity::class.java).setup().get()
        activity.findViewById<TextView>(ViewIds.tvSave).performClick()
        assertEquals("Mandatory", activity.findViewById<EditText>(ViewIds.etAccountNumber).error)
        // A failed check stores nothing, so the bank account collection stays empty.
        assertTrue(backend.store.all("bankAccounts").isEmpty())

        activity.findViewById<EditText>(ViewIds.etAccountNumber).setText("123456789012")
        activity.findViewById<EditText>(ViewIds.etIfsc).setText("CHRM0001234")
        activity.findViewById<EditText>(ViewIds.etBeneficiary).setText("Chirm Academy")
        activity.findViewById<TextView>(ViewIds.tvSave).performClick()

        waitUntil("the screen to close") { activity.isFinishing }
        val account = backend.store.first("bankAccounts", "orgId", "org-1")
        assertEquals("123456789012", Store.str(account, "accountNumber"))
        // Only the presence of an IFSC is checked, not its exact value.
        assertFalse(Store.str(account, "ifsc").isNullOrEmpty())
    }
}
