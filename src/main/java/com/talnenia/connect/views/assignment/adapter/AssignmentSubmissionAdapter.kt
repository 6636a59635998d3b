/*
 * Shows a student's submitted attachments as a numbered list whose file names are underlined and
 * act as download links. Taps on a row go to the static assignmentDetailInterface on
 * AssignmentDetailActivity, so that interface must be set before the user taps any row. The
 * isDeletable flag applies to the whole list, so every row either has a working delete button or
 * has it hidden.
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
import com.talnenia.connect.admin.model.assignment.RespFetchStudentSubmission
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity

class AssignmentSubmissionAdapter(
    private val submissionsList: List<RespFetchStudentSubmission.Attachement>,
    private val isDeletable:Boolean,
    private val context:Context):RecyclerView.Adapter<AssignmentSubmissionAdapter.SubmissionVH>() {



    /**
     * Looks up its views with findViewById each time a row is bound, then attaches listeners that
     * capture that row's attachment.
     */
    inner class SubmissionVH(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindData(submission: RespFetchStudentSubmission.Attachement,position: Int){
            // The shown number is one-based, so position 0 displays "1".
            itemView.findViewById<TextView>(ViewIds.tvPosition).text = (position+1).toString()
            val content =   SpannableString(submission.name)
            // The underline covers the whole name, from index 0 to its length.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            itemView.findViewById<TextView>(ViewIds.tvSubmissionName).text = content
           itemView.findViewById<TextView>(ViewIds.tvSubmissionName).setOnClickListener {

               // Both url and name must be non-null here, because the !! operator throws a
               // NullPointerException when a row is tapped with either one missing.
               AssignmentDetailActivity.assignmentDetailInterface.onDownload(fileLink = submission.url!!,
                   fileName = submission.name!!)
           }

           if(isDeletable){
               itemView.findViewById<ImageButton>(ViewIds.ibDeleteSubmission).setOnClickListener {
                   // The delete request sends only the attachment's _id, which must be non-null.
                   AssignmentDetailActivity.assignmentDetailInterface.onDelete(submission._id!!)
               }
           }else{
               itemView.findViewById<ImageButton>(ViewIds.ibDeleteSubmission).visibility = View.GONE
           }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubmissionVH {
        // Passing false for attachToRoot lets RecyclerView add the row to the parent itself.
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
