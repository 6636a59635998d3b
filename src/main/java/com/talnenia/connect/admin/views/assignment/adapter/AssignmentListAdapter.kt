/*
 * Binds a nullable list of homework to rows showing the title and a start–end range converted from
 * UTC by TimeUtility. The mode passed at construction chooses which screen a tap opens and the
 * type label sent with it, so one adapter serves every tab.
 */
package com.talnenia.connect.admin.views.assignment.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.assignment.RespShowAssignment
import com.talnenia.connect.admin.views.assignment.activity.AssignmentDetailsActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentSubmissionActivity
import com.talnenia.connect.utils.TimeUtility
import com.connect.talnenia.R.id as ViewIds

/**
 * Homework rows of one tab (mode 0 ongoing, 1 upcoming, 2 completed). An upcoming homework has no submissions yet,
 * so its row opens the details; the others open the submissions.
 */
class AssignmentListAdapter(
    private val context: Context,
    private val list: List<RespShowAssignment.Assignment>?,
    private val mode: Int
) : RecyclerView.Adapter<AssignmentListAdapter.AssignmentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AssignmentVH(LayoutInflater.from(context).inflate(R.layout.item_admin_assignment, parent, false))

    /**
     * A null list shows no rows, so onBindViewHolder and its non-null assertion are never reached.
     */
    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: AssignmentVH, position: Int) {
        holder.bind(list!![position])
    }

    inner class AssignmentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(assignment: RespShowAssignment.Assignment) {
            itemView.findViewById<TextView>(ViewIds.tvAssignmentTitle).text = assignment.title
            // A missing date leaves its side blank; for example, with no end date the text ends in
            // " - ".
            itemView.findViewById<TextView>(ViewIds.tvAssignmentDates).text =
                "${assignment.startDate?.let { TimeUtility.getLocalFromUTC(it) } ?: ""} - " +
                        (assignment.endDate?.let { TimeUtility.getLocalFromUTC(it) } ?: "")
            itemView.setOnClickListener {
                // Only mode 1 opens the details screen. Modes 0, 2 and any other value open the
                // submissions screen.
                val target = if (mode == 1) AssignmentDetailsActivity::class.java else AssignmentSubmissionActivity::class.java
                context.startActivity(Intent(context, target).apply {
                    // This key must match, letter for letter, the key the opened screens read.
                    putExtra("assignmnetid", assignment._id)
                    // Any mode other than 0 or 1 is sent as completed, which matches mode 2.
                    putExtra("type", if (mode == 1) "upcoming" else if (mode == 0) "ongoing" else "completed")
                })
            }
        }
    }
}
