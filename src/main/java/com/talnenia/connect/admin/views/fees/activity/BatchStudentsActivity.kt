/*
 * Lists the students of one batch and sends the admin to InstallmentActivity for the tapped
 * student. onCreate reads the batch id, sets up the list, observes the AdminFeesViewModel's
 * batch-students and error holders, and then requests the students. Either outcome hides the
 * progress bar, and an empty result or any error shows the no-item view. The inner adapter binds
 * each name and initial and carries both the student id and the batch id to the next screen.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

/** Collect fee, second step: the students of the batch picked (extra "batchID"); one opens its installments. */
class BatchStudentsActivity : AppCompatActivity() {
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    /**
     * Kept in a field because the row click handlers need it when they start InstallmentActivity.
     */
    private var batchId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_students)
        // A missing extra becomes an empty string, which is then passed to getBatchStudents as the
        // batch id.
        batchId = intent.getStringExtra("batchID") ?: ""
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Select Student"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }
        findViewById<RecyclerView>(ViewIds.rvBatchStudents).layoutManager = LinearLayoutManager(this)

        adminFeesViewModel.batchStudentsSuccess().observe(this) { resp ->
            ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pbBatchStudents))
            // Null entries and entries without an inner users object are dropped; for example,
            // three entries with one null yield two rows.
            val students = resp.users.orEmpty().mapNotNull { it?.users }
            findViewById<LinearLayout>(ViewIds.llNoItemError).visibility =
                if (students.isEmpty()) View.VISIBLE else View.GONE
            // A new adapter is set on every emission instead of updating the old one.
            findViewById<RecyclerView>(ViewIds.rvBatchStudents).adapter = StudentsAdapter(students)
        }
        adminFeesViewModel.feesError().observe(this) {
            ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pbBatchStudents))
            // An error shows the no-item view without removing an adapter set by an earlier
            // success.
            findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
        }
        adminFeesViewModel.getBatchStudents(batchId)
    }

    override fun onDestroy() {
        super.onDestroy()
        adminFeesViewModel.disposeElements()
    }

    private inner class StudentsAdapter(private val list: List<RespStudentsInBatch.User.Users>) :
        RecyclerView.Adapter<StudentsAdapter.StudentVH>() {

        inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(student: RespStudentsInBatch.User.Users) {
                itemView.findViewById<TextView>(ViewIds.tvStudentTitle).text = student.name
                itemView.findViewById<TextView>(ViewIds.tvStudentLetter).text =
                    TextUtils.getSingleInitial(student.name ?: "")
                itemView.findViewById<View>(ViewIds.btnViewStudent).setOnClickListener {
                    // Passes the student id as student_id and the batch id under "batchID", the
                    // same key this screen reads.
                    startActivity(Intent(this@BatchStudentsActivity, InstallmentActivity::class.java)
                        .putExtra("student_id", student._id)
                        .putExtra("batchID", batchId))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            StudentVH(LayoutInflater.from(parent.context).inflate(R.layout.item_student, parent, false))

        override fun onBindViewHolder(holder: StudentVH, position: Int) = holder.bind(list[position])

        override fun getItemCount() = list.size
    }
}
