/*
 * Lists students of a batch, each with a coloured initial avatar and name. With flag 0 the row
 * offers approve and reject; with any other value it offers only restore. Every button passes the
 * student's id from user.users to the matching PendingStudentsInterface callback, and the screen
 * that supplies that interface handles the action.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as Id
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.activity.PendingStudentsActivity
import com.talnenia.connect.utils.TextUtils

/**
 * flag 0 gives the approve/reject mode, and any other value gives the restore mode.
 */
class PendingStudentAdapter(private val studentList: List<RespStudentsInBatch.User>,
                            private val context: Context, private val flag: Int,
                            private val pendingStudentsInterface : PendingStudentsActivity.PendingStudentsInterface
): RecyclerView.Adapter<PendingStudentAdapter.PendingVH>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pending_student,parent,false)
        return PendingVH(view)
    }

    override fun onBindViewHolder(holder: PendingVH, position: Int) {
        holder.bindData(studentList[position], position)
    }

    override fun getItemCount(): Int {
        return studentList.size
    }

    inner class PendingVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Each view holder keeps its own copy of these two palettes, and they are indexed together
         * by position % 4.
         */
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
        )

        private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")
        fun bindData(user: RespStudentsInBatch.User, position: Int) {
            // This branch does not set visibility, so the buttons appear as the inflated layout
            // defines them.
            if (flag == 0){
                itemView.findViewById<ImageButton>(Id.ibApprove).setOnClickListener {
                    //approve
                    pendingStudentsInterface.onApprove(user.users?.get_id()!!)
                }
                itemView.findViewById<ImageButton>(Id.ibReject).setOnClickListener {
                    //reject
                    pendingStudentsInterface.onReject(user.users?.get_id()!!)
                }

            } else{
                itemView.findViewById<ImageButton>(Id.ibRestore).visibility = View.VISIBLE
                itemView.findViewById<ImageButton>(Id.ibApprove).visibility = View.GONE
                itemView.findViewById<ImageButton>(Id.ibReject).visibility = View.GONE

                itemView.findViewById<ImageButton>(Id.ibRestore).setOnClickListener {
                    //restore
                    pendingStudentsInterface.onRestore(user.users?.get_id()!!)
                }
            }
            // If user.users is null, the title is set to null and shows no text.
            itemView.findViewById<TextView>(Id.tvStudentTitle).text = user.users?.name

            // The colour cycles every four rows, e.g. position 6 gives index 2, green text #084307
            // on the green circle.
            itemView.findViewById<TextView>(Id.tvStudentLetter)
                .setTextColor(
                    Color.parseColor(letterColors[position % 4])
                )
            itemView.findViewById<TextView>(Id.tvStudentLetter)
                .background = itemView.resources.getDrawable(bgColors[position % 4])

            // Initials come from the student's name, and a missing name becomes an empty string
            // first.
            itemView.findViewById<TextView>(Id.tvStudentLetter).text =
                TextUtils.getInitials(user.users?.name ?: "")

        }
    }
}
