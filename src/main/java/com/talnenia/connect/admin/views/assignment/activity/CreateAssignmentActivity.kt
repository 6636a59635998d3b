/*
 * Builds a homework form whose save sends a map to the homework view model. onCreate wires the
 * date pickers, the save button and the observers, then asks the batch view model for the
 * organisation's batches. When they arrive, the spinner is filled with the batches that are not
 * deleted, and subclasses are told through onBatchesShown. Dates are held as the strings
 * getUTCdate produces, and save checks the fields in a fixed order before it builds the request. A
 * successful save shows the server's message and closes the screen, and on destroy both view
 * models drop their pending calls.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getDate_yyyy_MM_dd
import com.talnenia.connect.utils.getUTCdate
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.ext.android.inject
import java.util.Calendar

/**
 * A new homework for one of the organisation's batches: title, description, start and end dates and, optionally,
 * the maximum marks. AssignmentModifyActivity reuses this form for an existing homework.
 */
open class CreateAssignmentActivity : AppCompatActivity() {

    protected val assignmentsViewModel: AssignmentsViewModel by inject()
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    protected var startDate = ""
    protected var endDate = ""
    /**
     * Kept in the same order as the spinner's entries, so a spinner position indexes straight into
     * this list.
     */
    protected var batches: List<BatchesItem> = emptyList()
    /** The homework being changed; empty for a new one. */
    protected open val assignmentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_assignment)
        // The heading depends on assignmentId, which is blank here unless a subclass overrides it.
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            if (assignmentId.isBlank()) "Create Homework" else "Modify Homework"
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        findViewById<TextView>(ViewIds.tvAssignmentStart).setOnClickListener { pickDate(false) { startDate = it; showDates() } }
        // The end picker passes true, so the end date covers its whole day.
        findViewById<TextView>(ViewIds.tvAssignmentEnd).setOnClickListener { pickDate(true) { endDate = it; showDates() } }
        findViewById<MaterialButton>(ViewIds.btnSaveAssignment).setOnClickListener { save() }

        batchViewModel.getOrgBatches().observe(this) { resp ->
            batches = resp?.batches.orEmpty().filter { it.deletedAt.isNullOrBlank() }
            findViewById<Spinner>(ViewIds.spAssignmentBatch).adapter =
                ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, batches.map { it.name.orEmpty() })
            // Runs after the adapter is set, so a subclass can select an entry in the filled
            // spinner.
            onBatchesShown()
        }
        batchViewModel.batchError().observe(this) { utils.showError(it) }
        assignmentsViewModel.assignmentLoader().observe(this) {
            findViewById<ProgressBar>(ViewIds.pbSaveAssignment).visibility = if (it) View.VISIBLE else View.GONE
        }
        assignmentsViewModel.saveAssignmentSuccess().observe(this) {
            // Uses a fixed text when the server sends no message, then closes the form.
            Toast.makeText(this, it.message ?: "Homework saved", Toast.LENGTH_SHORT).show()
            finish()
        }
        assignmentsViewModel.assignmentError().observe(this) { utils.showError(it) }
        batchViewModel.fetchAllBatchesInOrg()
    }

    /** Called once the batch picker is filled. */
    protected open fun onBatchesShown() {}

    /** The chosen days as the device's calendar has them (the dates are kept as UTC instants). */
    protected fun showDates() {
        // A blank date shows the placeholder. Otherwise the stored string is turned back into
        // millis and formatted.
        findViewById<TextView>(ViewIds.tvAssignmentStart).text =
            if (startDate.isBlank()) "Start date" else TimeUtility.convertTimeToMillisec(startDate).getDate_yyyy_MM_dd()
        findViewById<TextView>(ViewIds.tvAssignmentEnd).text =
            if (endDate.isBlank()) "End date" else TimeUtility.convertTimeToMillisec(endDate).getDate_yyyy_MM_dd()
    }

    /** A picked day starts at its local midnight; as the end ([dayEnd]) it lasts until the day's last millisecond. */
    private fun pickDate(dayEnd: Boolean, onPicked: (String) -> Unit) {
        // The picker opens on today, whichever field it is for.
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            val picked = Calendar.getInstance().apply {
                // The picker's zero-based month goes straight into Calendar. For example, picking
                // 5 March as the end gives 23:59:59.999 local time on that day, so the homework
                // stays open through that evening.
                if (dayEnd) set(year, month, day, 23, 59, 59) else set(year, month, day, 0, 0, 0)
                set(Calendar.MILLISECOND, if (dayEnd) 999 else 0)
            }
            // Only this converted string reaches the caller, so the stored dates carry the local
            // day boundaries as getUTCdate renders them.
            onPicked(picked.timeInMillis.getUTCdate())
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * The checks run top to bottom and stop at the first failure, so only one message shows. For
     * example, a missing title is reported even when the dates are also missing.
     */
    private fun save() {
        val title = findViewById<EditText>(ViewIds.etAssignmentTitle)
        val marks = findViewById<EditText>(ViewIds.etAssignmentMarks).text.toString().trim()
        // getOrNull turns an empty spinner, which reports position -1, into null instead of
        // throwing.
        val batch = batches.getOrNull(findViewById<Spinner>(ViewIds.spAssignmentBatch).selectedItemPosition)
        when {
            title.text.isBlank() -> title.error = "Enter a title"
            startDate.isBlank() || endDate.isBlank() -> utils.showError("Choose the start and end dates")
            // This compares strings, not instants, so the result holds only while getUTCdate
            // produces text that sorts in time order.
            endDate < startDate -> utils.showError("The end date cannot be before the start date")
            batch == null -> utils.showError("Choose a batch")
            // Marks are optional. An empty field passes, "10" and "7.5" pass, and "ten" stops the
            // save.
            marks.isNotEmpty() && marks.toDoubleOrNull() == null -> utils.showError("Enter valid marks")
            else -> assignmentsViewModel.saveAssignment(HashMap<String, Any>().apply {
                // The id is present only when editing. It is the one key that tells a modified
                // homework from a new one in the map.
                if (assignmentId.isNotBlank()) put("assignmentId", assignmentId)
                put("title", title.text.toString().trim())
                put("description", findViewById<EditText>(ViewIds.etAssignmentDesc).text.toString().trim())
                put("startDate", startDate)
                put("endDate", endDate)
                // The form picks one batch, but the request carries a list of ids.
                put("batchIds", listOf(batch._id.orEmpty()))
                // When no marks are given, the key is left out rather than sent as zero.
                marks.toDoubleOrNull()?.let { put("marks", it) }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears each view model's pending calls, so no callback runs into this destroyed
        // activity. Clearing leaves both view models usable afterwards.
        assignmentsViewModel.disposeElements()
        batchViewModel.disposeElements()
    }
}
