/*
 * Shows upcoming assignments as rows with a title, a formatted due date and a view button. The
 * button opens AssignmentDetailActivity with the whole Upcoming object and a type flag set to
 * "upcoming", so the detail screen can tell which kind of list opened it.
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
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity

class AssignmentUpcomingAdapter(
    private val upcomingList: List<RespFetchStudentAssignment.Upcoming>,
    private val context: Context
):RecyclerView.Adapter<AssignmentUpcomingAdapter.AssignmentVH>()  {

    inner class AssignmentVH(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindData(assignment: RespFetchStudentAssignment.Upcoming){
            itemView.findViewById<TextView>(ViewIds.tvAssignmentTitle).text = assignment.title
            // endDate must be non-null, because the !! throws before the row can be shown;
            // TimeUtility.getDateText formats the value after the "Due Date: " prefix.
            itemView.findViewById<TextView>(ViewIds.tvAssignmentDueDate).text = "Due Date: ${TimeUtility.getDateText(assignment.endDate!!)}"

           itemView.findViewById<MaterialButton>(ViewIds.btnAssignmentView).setOnClickListener {
               // putExtra only accepts this object if Upcoming is Serializable or Parcelable; the
               // two keys must match the ones the detail activity reads.
               val intent  = Intent(itemView.context, AssignmentDetailActivity::class.java).apply {
                   putExtra("assignment_details",assignment)
                   putExtra("assignment_type","upcoming")

               }
               // Starts the activity from the row view's own context rather than the adapter's
               // context field.
               itemView.context.startActivity(intent)
           }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentVH {
        val inf = LayoutInflater.from(context).inflate(R.layout.item_assignment,parent,false)
        return AssignmentVH(inf)
    }

    override fun onBindViewHolder(holder: AssignmentVH, position: Int) {
      // Only the item is passed to the row; unlike the submission adapters, this row has no
      // number.
      holder.bindData(upcomingList[position])
    }

    override fun getItemCount(): Int {
        return upcomingList.size
    }
}
