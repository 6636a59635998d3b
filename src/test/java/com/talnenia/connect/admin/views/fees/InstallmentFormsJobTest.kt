package com.talnenia.connect.admin.views.fees

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.model.fees.RespIndividualFees
import com.talnenia.connect.admin.views.fees.activity.CreateBatchInstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.CreateInstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.EditInstallmentActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.row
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
import org.robolectric.shadows.ShadowDialog
import server.Backend
import server.Store

/** Jobs 34-36: creating a student's installment, editing one (marking it paid), and a batch-wide installment. */
@RunWith(RobolectricTestRunner::class)
class InstallmentFormsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // The institute's payout account is registered and approved.
        backend.store.insert("bankAccounts", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("accountNumber", "1234567890"); addProperty("approved", true)
        })
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun installments(): InstallmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InstallmentActivity::class.java)
            .putExtra("student_id", "user-student").putExtra("batchID", "batch-1")
        return Robolectric.buildActivity(InstallmentActivity::class.java, intent).setup().get()
    }

    private fun pickDate(field: View) {
        field.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun fees() = backend.store.where("studentFees", "studentId", "user-student")

    @Test
    fun aNewInstallmentNeedsItsAmountThenIsStoredForTheStudent() {
        val list = installments()
        list.findViewById<View>(ViewIds.cdCreateInstallment).performClick()
        var intent: Intent? = null
        waitUntil("the create screen") { shadowOf(list).nextStartedActivity?.also { intent = it } != null }
        assertEquals(CreateInstallmentActivity::class.java.name, intent!!.component!!.className)

        val create = Robolectric.buildActivity(CreateInstallmentActivity::class.java, intent).setup().get()
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        assertEquals("Mandatory", create.findViewById<EditText>(ViewIds.etAdmount).error)
        create.findViewById<EditText>(ViewIds.etAdmount).setText("1200")
        create.findViewById<EditText>(ViewIds.etDesc).setText("Exam fee")
        pickDate(create.findViewById(ViewIds.tvStartDate))
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        waitUntil("the stored installment") { fees().any { Store.str(it, "description") == "Exam fee" } }
        assertEquals(1200.0, fees().first { Store.str(it, "description") == "Exam fee" }.get("amount").asDouble, 0.0)
        waitUntil("the screen to close") { create.isFinishing }
    }

    @Test
    fun editingAnInstallmentChecksTheAmountThenMarksItPaid() {
        val list = installments()
        val rows = list.findViewById<RecyclerView>(ViewIds.rvCreatedInstallments)
        waitUntil("the installments") { rows.adapter?.itemCount == 3 }
        rows.row(0).findViewById<View>(ViewIds.tvEdit).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(EditInstallmentActivity::class.java.name, intent.component!!.className)
        val id = (intent.getSerializableExtra("feesdetails") as RespIndividualFees).id

        val edit = Robolectric.buildActivity(EditInstallmentActivity::class.java, intent).setup().get()
        val amount = edit.findViewById<EditText>(ViewIds.etAmount)
        amount.setText("")
        edit.findViewById<View>(ViewIds.tvEdit).performClick()
        assertEquals("Mandatory", amount.error)

        amount.setText("1600")
        edit.findViewById<RadioButton>(ViewIds.rbPaid).isChecked = true
        edit.findViewById<View>(ViewIds.tvEdit).performClick()
        val fee = backend.store.first("studentFees", "_id", id)
        waitUntil("the updated installment") { fee.get("amount").asDouble == 1600.0 }
        assertTrue(fee.get("status").asBoolean)
    }

    @Test
    fun aBatchInstallmentIsCreatedForEveryStudentOfTheBatch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateBatchInstallmentActivity::class.java).putExtra("batchID", "batch-1")
        val create = Robolectric.buildActivity(CreateBatchInstallmentActivity::class.java, intent).setup().get()
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        waitUntil("the amount check") { create.findViewById<EditText>(ViewIds.etBatchAmount).error == "Mandatory" }
        create.findViewById<EditText>(ViewIds.etBatchAmount).setText("500")
        create.findViewById<EditText>(ViewIds.etDesc).setText("Sports day")
        pickDate(create.findViewById(ViewIds.tvBatchStartDate))
        create.findViewById<View>(ViewIds.tvAdd).performClick()
        waitUntil("the batch installment") { fees().any { Store.str(it, "description") == "Sports day" } }
        waitUntil("the screen to close") { create.isFinishing }
    }
}
