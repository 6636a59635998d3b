/*
 * Binds a fixed list of StudentLive records to item_live_track rows, one per student, showing the
 * name and a status label.
 */
package com.talnenia.connect.admin.views.quiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.quiz.StudentLive

/** Students in a running quiz: name, and whether they have finished. */
class AdminLiveTrackAdapter(private val mContext: Context, private val list: List<StudentLive>) :
    RecyclerView.Adapter<AdminLiveTrackAdapter.StudentVH>() {

    inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(student: StudentLive) {
            itemView.findViewById<TextView>(ViewIds.tvStudentName).text = student.name
            // Only a finished value of true shows Finished; false and null both show Attempting.
            itemView.findViewById<TextView>(ViewIds.tvStatus).text =
                if (student.finished == true) "Finished" else "Attempting"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentVH =
        StudentVH(LayoutInflater.from(mContext).inflate(R.layout.item_live_track, parent, false))

    /**
     * The list is read as given and nothing here changes it, so showing a new list needs a new
     * adapter.
     */
    override fun onBindViewHolder(holder: StudentVH, position: Int) = holder.bindData(list[position])

    override fun getItemCount(): Int = list.size
}
