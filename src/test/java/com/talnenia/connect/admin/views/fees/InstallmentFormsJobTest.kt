/*
 * Tests the admin's installment forms: creating one for a student, editing one to paid with a new
 * amount, and creating one for a whole batch. Each test then checks the student's fee screens.
 * `start` seeds an approved payout account for org-1 so the installment screens open without
 * asking for one. `installments` walks the batch list and then the student list to reach Sara's
 * installments. `asStudent` logs in as the student, so it must come after all the admin steps in a
 * test.
 */
package com.talnenia.connect.admin.views.fees

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.model.fees.RespIndividualFees
import com.talnenia.connect.admin.views.fees.activity.BatchStudentsActivity
import com.talnenia.connect.admin.views.fees.activity.CreateBatchInstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.CreateInstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.EditInstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.row
import com.talnenia.connect.ui.feemodule.FeeActivity
import com.talnenia.connect.views.fee.activity.PaymentHistoryActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.Backend
import java.time.Instant

/**
 * Creating a student's installment, editing one (marking it paid), and a batch-wide installment; what the
 * admin creates or changes is what the student's fee screens show.
 */
@RunWith(RobolectricTestRunner::class)
class InstallmentFormsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        // The seeded account is what sets these tests apart from those in which no payout account
        // exists and a sheet asks for one.
        backend = AppSession.signIn(AppSession.ADMIN)
        // The institute's payout account is registered and approved.
        backend.store.insert("bankAccounts", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("accountNumber", "1234567890"); addProperty("approved", true)
        })
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs queued main-looper work, such as showing a dialog or delivering its result.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sara's installments, opened as "Collect fee" leads there: the batch, then the student. */
    private fun installments(): ActivityController<InstallmentActivity> {
        val batches = Robolectric.buildActivity(InstallmentBatchActivity::class.java).setup().get()
        val rv = batches.findViewById<RecyclerView>(ViewIds.rvBatchesRegistered)
        waitUntil("the batches") { rv.adapter?.itemCount == 1 }
        rv.row(0).findViewById<View>(ViewIds.cdBatchLayout).performClick()
        val students = Robolectric.buildActivity(BatchStudentsActivity::class.java, shadowOf(batches).nextStartedActivity).setup().get()
        val rows = students.findViewById<RecyclerView>(ViewIds.rvBatchStudents)
        waitUntil("the batch's students") { rows.adapter?.itemCount == 1 }
        rows.row(0).findViewById<View>(ViewIds.btnViewStudent).performClick()
        return Robolectric.buildActivity(InstallmentActivity::class.java, shadowOf(students).nextStartedActivity).setup()
    }

    /** The student's screen [T] after Sara logs in on this backend, once its list [id] shows [rows] rows. */
    private fun <T : android.app.Activity> asStudent(screen: Class<T>, id: Int, rows: Int): RecyclerView {
        // From here on the session is the student's, so admin calls made after this would run as
        // the student.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val list = Robolectric.buildActivity(screen).setup().get().findViewById<RecyclerView>(id)
        waitUntil("the student's fees") { list.adapter?.itemCount == rows }
        return list
    }

    /**
     * Accepts the date the picker opens on without changing it, so the field gets that default
     * date, which the student-side order check reads as today. The idles show the dialog and then
     * deliver its result.
     */
    private fun pickDate(field: View) {
        field.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun aNewInstallmentNeedsItsAmountThenReachesTheStudentsFees() {
        val list = installments().get()
        list.findViewById<View>(ViewIds.cdCreateInstallment).performClick()
        var intent: Intent? = null
        // The create screen starts asynchronously, so the started intent is polled for and kept
        // once it appears.
        waitUntil("the create screen") { shadowOf(list).nextStartedActivity?.also { intent = it } != null }
        assertEquals(CreateInstallmentActivity::class.java.name, intent!!.component!!.className)

        val create = Robolectric.buildActivity(CreateInstallmentActivity::class.java, intent).setup().get()
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        // An empty amount is refused with the "Mandatory" error before any request is sent.
        assertEquals("Mandatory", create.findViewById<EditText>(ViewIds.etAdmount).error)
        create.findViewById<EditText>(ViewIds.etAdmount).setText("1200")
        create.findViewById<EditText>(ViewIds.etDesc).setText("Exam fee")
        pickDate(create.findViewById(ViewIds.tvStartDate))
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        waitUntil("the screen to close") { create.isFinishing }

        // Due today, the new installment comes first in the student's unpaid fees.
        val row = asStudent(YourInstallmentsActivity::class.java, ViewIds.rvYourInstallments, 2).row(0)
        assertEquals("Exam fee", row.findViewById<TextView>(ViewIds.tvDesc).text.toString())
        assertEquals("Rs 1200.0/-", row.findViewById<TextView>(ViewIds.tvAmount).text.toString())
        // The fee details add it to the total (3,000) and to what is due.
        val details = Robolectric.buildActivity(FeeActivity::class.java).setup().get()
        // 3,000 + 1,200 = 4,200; a due of 2,700 means 1,500 of that total is counted as paid.
        waitUntil("the fee details") { details.findViewById<TextView>(ViewIds.total_amount).text == "4200" }
        assertEquals("2700", details.findViewById<TextView>(ViewIds.due_amount).text.toString())
    }

    @Test
    fun editingAnInstallmentChecksTheAmountThenMarksItPaid() {
        val controller = installments()
        val list = controller.get()
        val rows = list.findViewById<RecyclerView>(ViewIds.rvCreatedInstallments)
        // Row 1 of the two installments is the one edited, and its row is checked again after the
        // edit.
        waitUntil("the installments") { rows.adapter?.itemCount == 2 }
        rows.row(1).findViewById<View>(ViewIds.tvEdit).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(EditInstallmentActivity::class.java.name, intent.component!!.className)

        val edit = Robolectric.buildActivity(EditInstallmentActivity::class.java, intent).setup().get()
        val amount = edit.findViewById<EditText>(ViewIds.etAmount)
        // Clearing the amount and saving must fail with the same "Mandatory" error as on creation.
        amount.setText("")
        edit.findViewById<View>(ViewIds.tvEdit).performClick()
        assertEquals("Mandatory", amount.error)
        // The reminder can be set up to the installment's payment date, not only up to today.
        edit.findViewById<View>(ViewIds.tvBatchEndDate).performClick()
        idle()
        val reminder = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The installment's payment date comes from the serialized `feesdetails` extra;
        // `Instant.parse` needs an ISO-8601 instant, and its epoch millis must equal the picker's
        // maximum.
        val due = (intent.getSerializableExtra("feesdetails") as RespIndividualFees).paymentDate!!
        assertEquals(Instant.parse(due).toEpochMilli(), reminder.datePicker.maxDate)
        // The reminder dialog is dismissed without a pick, so it leaves the form unchanged.
        reminder.dismiss()

        amount.setText("1600")
        edit.findViewById<RadioButton>(ViewIds.rbPaid).isChecked = true
        edit.findViewById<View>(ViewIds.tvEdit).performClick()
        waitUntil("the edit to close") { edit.isFinishing }
        // Pausing and resuming the list makes it show the edited amount, which the wait below
        // relies on.
        controller.pause().resume()
        // The admin list writes "Rs." with a period, whereas the student screens write "Rs"
        // without one.
        waitUntil("the admin's list") { rows.row(1).findViewById<TextView>(ViewIds.tvAmount).text == "Rs. 1600.0/-" }
        assertEquals("Paid", rows.row(1).findViewById<TextView>(ViewIds.tvPaymentType).text.toString())

        // The student's payments list the installment, paid, at its new amount.
        val paid = asStudent(PaymentHistoryActivity::class.java, ViewIds.rvPaymentHistory, 2)
        // Either of the two payment rows may hold the edited installment, so both are checked.
        assertTrue((0..1).any { paid.row(it).findViewById<TextView>(ViewIds.tvAmount).text == "Rs 1600.0/-" })
    }

    @Test
    fun aBatchInstallmentIsCreatedForEveryStudentOfTheBatch() {
        // The batch id is passed directly in the intent rather than reached through the batch
        // list.
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateBatchInstallmentActivity::class.java).putExtra("batchID", "batch-1")
        val create = Robolectric.buildActivity(CreateBatchInstallmentActivity::class.java, intent).setup().get()
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        // The amount error appears asynchronously on this screen, so it is polled rather than
        // asserted at once.
        waitUntil("the amount check") { create.findViewById<EditText>(ViewIds.etBatchAmount).error == "Mandatory" }
        // The charge is taken from the students, and the amount is changed after that: the fee is the new amount's.
        create.findViewById<EditText>(ViewIds.etBatchAmount).setText("1000")
        // The switch is turned on while the amount reads 1000, and the amount is then changed to
        // 2000, so the charge must follow the final amount.
        create.findViewById<View>(ViewIds.swChargeFromStudentInBatch).performClick()
        create.findViewById<EditText>(ViewIds.etBatchAmount).setText("2000")
        create.findViewById<EditText>(ViewIds.etDesc).setText("Sports day")
        pickDate(create.findViewById(ViewIds.tvBatchStartDate))
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        waitUntil("the screen to close") { create.isFinishing }
        val row = asStudent(YourInstallmentsActivity::class.java, ViewIds.rvYourInstallments, 2).row(0)
        assertEquals("Sports day", row.findViewById<TextView>(ViewIds.tvDesc).text.toString())
        // 2000 × 0.0295 = 59, giving 2059.0; had the charge kept the earlier 1000, the row would
        // read 1029.5.
        assertEquals("Rs 2059.0/-", row.findViewById<TextView>(ViewIds.tvAmount).text.toString()) // 2000 and 2.95%
    }
}
