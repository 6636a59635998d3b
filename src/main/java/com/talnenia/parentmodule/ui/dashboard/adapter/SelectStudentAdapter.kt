/*
 * Binds each student record to a row showing the name and an initials badge. The badge's text
 * colour and background cycle through four pairs chosen by row position. A tap reports that row's
 * position to the EventListeners click callback.
 */
package com.talnenia.parentmodule.ui.dashboard.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent

class SelectStudentAdapter(
    private val list: List<RespGetStudentsForParent>,
    private val eventListener: EventListeners,
) : RecyclerView.Adapter<SelectStudentAdapter.StudentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_student_select, parent, false)
        return StudentVH(view)
    }

    override fun onBindViewHolder(holder: StudentVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bgColors and letterColors are paired by index and both need at least four entries,
         * because bindData indexes them with pos % 4.
         */
        private val bgColors = listOf(com.chirm.connect.R.drawable.admin_red_circle_bg, com.chirm.connect.R.drawable.admin_blue_circle_bg, com.chirm.connect.R.drawable.admin_green_circle_bg, com.chirm.connect.R.drawable.admin_yellow_circle_bg)
        private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

        fun bindData(student: RespGetStudentsForParent, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvStudentTitle).text = student.userName
            // A null userName is passed to getInitials as an empty string, while the title
            // TextView receives the null as is.
            itemView.findViewById<TextView>(R.id.tvStudentLetter).text = TextUtils.getInitials(student.userName ?: "")
            // Row position 5 gives 5 % 4 = 1, so it uses the second letter colour with the second
            // background (blue circle).
            itemView.findViewById<TextView>(R.id.tvStudentLetter).setTextColor(Color.parseColor(letterColors[pos % 4]))
            itemView.findViewById<TextView>(R.id.tvStudentLetter).background = ContextCompat.getDrawable(
                itemView.context,
                bgColors[pos % 4]
            )
            itemView.setOnClickListener {
                // The position is captured when the row is bound, so the callback receives the
                // index from that bind.
                eventListener.click(pos)
            }
        }
    }
}
