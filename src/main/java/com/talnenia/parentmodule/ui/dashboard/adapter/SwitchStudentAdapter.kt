/*
 * Fills the dashboard pager with one page per child, showing the initials from
 * TextUtils.getInitials and the user name. Entries in the list may be null.
 */
package com.talnenia.parentmodule.ui.dashboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.utils.TextUtils
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent

/** The dashboard's pager of the parent's children: one page per student, with initials and name. */
class SwitchStudentAdapter(private val list: List<RespGetStudentsForParent?>) :
    RecyclerView.Adapter<SwitchStudentAdapter.StudentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StudentVH(LayoutInflater.from(parent.context).inflate(R.layout.item_switch_student, parent, false))

    override fun onBindViewHolder(holder: StudentVH, position: Int) = holder.bindData(list[position])

    override fun getItemCount(): Int = list.size

    inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(student: RespGetStudentsForParent?) {
            // A null student or name reaches getInitials as an empty string.
            itemView.findViewById<TextView>(R.id.tvStudentLetter).text = TextUtils.getInitials(student?.userName ?: "")
            // A null student or name sets the text to null, which leaves the title empty.
            itemView.findViewById<TextView>(R.id.tvStudentTitle).text = student?.userName
        }
    }
}
