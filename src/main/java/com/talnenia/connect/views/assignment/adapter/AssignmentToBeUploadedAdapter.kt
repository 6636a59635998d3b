/*
 * Lists the attachments a student has picked but not yet uploaded. Each row shows a one-based
 * number and an underlined name. Tapping the name downloads the file through
 * AssignmentDetailActivity's static interface. Delete taps go to the EventListeners passed in, not
 * to that interface. The adapter keeps a reference to the caller's ArrayList and does not change
 * it itself, so any removal must be done by its owner.
 */
package com.talnenia.connect.views.assignment.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.assignment.ReqStoreSubmission
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity

import java.util.ArrayList

/**
 * The list is a mutable ArrayList that the owner can edit between updates, and getItemCount reads
 * its current size.
 */
class AssignmentToBeUploadedAdapter(private val submissionsList: ArrayList<ReqStoreSubmission.Attachement>,
                                    private val context:Context,
                                    val mListener: EventListeners):RecyclerView.Adapter<AssignmentToBeUploadedAdapter.SubmissionVH>()
{
    inner class SubmissionVH(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindData(submission: ReqStoreSubmission.Attachement,position: Int){
            itemView.findViewById<TextView>(ViewIds.tvPosition).text = (position+1).toString()
            val content =   SpannableString(submission.name)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            itemView.findViewById<TextView>(ViewIds.tvSubmissionName).text = content
           itemView.findViewById<TextView>(ViewIds.tvSubmissionName).setOnClickListener {

             // Both url and name must be non-null, or the !! throws a NullPointerException when
             // the name is tapped.
             AssignmentDetailActivity.assignmentDetailInterface.onDownload(fileLink = submission.url!!,
                   fileName = submission.name!!)
           }

                 // The delete button is always shown and active here, unlike the submitted-list
                 // adapter, which can hide it.
                 itemView.findViewById<ImageButton>(ViewIds.ibDeleteSubmission).setOnClickListener {
                   // Reports the position captured when this row was bound, for example 2 for the
                   // third row, and leaves the removal to the listener.
                   mListener.click(position)

               }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubmissionVH {
        // Reuses the same row layout as the submitted-attachments list.
        val inf = LayoutInflater.from(context).inflate(R.layout.item_assignment_submitted,parent,false)
        return SubmissionVH(inf)
    }

    override fun onBindViewHolder(holder: SubmissionVH, position: Int) {
        holder.bindData(submissionsList[position],position)
    }

    override fun getItemCount(): Int {
        return submissionsList.size
    }
}
