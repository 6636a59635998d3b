/*
 * Fills the inherited homework form from the parcelable passed in the intent, and supplies that
 * homework's id. The parent reads the id to set the heading and to add it to the saved map. The
 * parent's onCreate must run first so that the views exist before they are filled. The batch
 * spinner is matched only later, when the parent calls onBatchesShown after the batches arrive.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.Spinner
import com.talnenia.connect.admin.model.assignment.RespFetchAssignmentDetails
import com.connect.talnenia.R.id as ViewIds

/** The homework form filled with an existing homework (extra `assignment_details`); saving updates it. */
class AssignmentModifyActivity : CreateAssignmentActivity() {

    private val details: RespFetchAssignmentDetails? by lazy { intent.getParcelableExtra("assignment_details") }

    /**
     * This is a getter, not a stored value, so it is read from the lazy extra when the parent
     * first needs it in onCreate. Missing details give an empty id, which the form treats as a new
     * homework.
     */
    override val assignmentId: String get() = details?._id.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        details?.let {
            findViewById<EditText>(ViewIds.etAssignmentTitle).setText(it.title)
            findViewById<EditText>(ViewIds.etAssignmentDesc).setText(it.description)
            findViewById<EditText>(ViewIds.etAssignmentMarks).setText(it.marks?.toString().orEmpty())
            startDate = it.startDate.orEmpty()
            endDate = it.endDate.orEmpty()
            showDates()
        }
    }

    override fun onBatchesShown() {
        // Only the homework's first batch is selected. For example, if its id is third in the
        // filtered list, the spinner moves to index 2. A batch that is not in the list, such as a
        // deleted one, leaves the default selection.
        val current = details?.batches?.firstOrNull()?._id ?: return
        val index = batches.indexOfFirst { it._id == current }
        if (index >= 0) findViewById<Spinner>(ViewIds.spAssignmentBatch).setSelection(index)
    }
}
