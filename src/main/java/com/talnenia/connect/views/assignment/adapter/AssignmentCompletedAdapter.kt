/*
 * Lists completed assignments, each row showing a title and a formatted due date. Tapping a row's
 * view button starts AssignmentDetailActivity. The intent carries the whole assignment object
 * under "assignment_details" and the type string "completed" under "assignment_type", so the
 * detail screen receives everything it shows through the intent.
 */
package com.talnenia.connect.views.assignment.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnAssignmentView
import com.connect.talnenia.R.id.tvAssignmentDueDate
import com.connect.talnenia.R.id.tvAssignmentTitle
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity

class AssignmentCompletedAdapter(private val completedList: List<RespFetchStudentAssignment.Completed>, private val context: Context) : RecyclerView.Adapter<AssignmentCompletedAdapter.AssignmentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_assignment, parent, false)
        return AssignmentVH(view)
    }

    override fun onBindViewHolder(holder: AssignmentVH, position: Int) {
        // The element type is non-null, so the !! here never fires.
        holder.bindData(completedList[position]!!)
    }

    override fun getItemCount(): Int {
        return completedList.size
    }

    inner class AssignmentVH(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindData(assignment: RespFetchStudentAssignment.Completed) {
            itemView.findViewById<TextView>(tvAssignmentTitle).text = assignment.title
            // endDate is required: a completed item without one throws while binding, before the
            // row is shown.
            itemView.findViewById<TextView>(tvAssignmentDueDate).text = "Due Date: ${TimeUtility.getDateText(assignment.endDate!!)}"
            itemView.findViewById<MaterialButton>(btnAssignmentView).setOnClickListener {
                val intent = Intent(itemView.context, AssignmentDetailActivity::class.java)
                // putExtra accepts the object directly, so Completed must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("assignment_details", assignment)
                // This same key is set to "ongoing" by AssignmentOngoingAdapter. It is the only
                // intent value that tells the two sources apart.
                intent.putExtra("assignment_type", "completed")
                // The row view's own context starts the activity, not the context passed to the
                // adapter.
                itemView.context.startActivity(intent)
            }
        }
    }
}
