/*
 * Shows one row per submission, with the student's name and whether the submission has been
 * evaluated. The bell reports the row's position to the listener. A tap on the row itself starts
 * the evaluation screen, with the submission's fields put into the intent as extras. Each holder
 * is an inner class, so it reaches the adapter's context and listener directly.
 */
package com.talnenia.connect.admin.views.assignment.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.assignment.RespAssignmentDetails
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.assignment.activity.AssignmentEvaluateActivity
import com.connect.talnenia.R.id as ViewIds

/**
 * The submissions of a homework: a tap opens the evaluation out of the homework's maximum marks (none for a homework
 * without marks), the bell reminds that student through click(pos).
 */
class AssignmentDetailsAdapter(
    private val context: Context,
    private val list: List<RespAssignmentDetails>,
    private val mListener: EventListeners
) : RecyclerView.Adapter<AssignmentDetailsAdapter.SubmissionVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SubmissionVH(LayoutInflater.from(context).inflate(R.layout.item_assignment_submission, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SubmissionVH, position: Int) {
        // Passes the position along so the holder can report the bell tap for this row.
        holder.bind(list[position], position)
    }

    inner class SubmissionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(submission: RespAssignmentDetails, position: Int) {
            // The name is null when the submission has no user, which leaves the text empty.
            itemView.findViewById<TextView>(ViewIds.tvSubmissionStudent).text = submission.user?.name
            itemView.findViewById<TextView>(ViewIds.tvSubmissionStatus).text =
                if (submission.evaluated == true) "Evaluated" else "Not evaluated"
            // The bell handles its own tap, so pressing it does not also open the evaluation.
            itemView.findViewById<ImageView>(ViewIds.ivSubmissionNotify).setOnClickListener { mListener.click(position) }
            itemView.setOnClickListener {
                context.startActivity(Intent(context, AssignmentEvaluateActivity::class.java).apply {
                    // The name and id extras are null when the submission has no user.
                    putExtra("student_name", submission.user?.name)
                    putExtra("submission_date", submission.created_at)
                    putExtra("submission_id", submission._id)
                    putExtra("student_id", submission.user?.id)
                    // Marks and maximum marks are put only when they are present, so a null value
                    // leaves the extra out instead of sending zero.
                    submission.marks?.let { putExtra("marks", it) }
                    putExtra("remarks", submission.remarks)
                    submission.assignmentTotalMarks?.let { putExtra("maxmarks", it) }
                })
            }
        }
    }
}
