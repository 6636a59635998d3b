/*
 * Binds lecture visit log entries into rows of the item_student layout, one row per entry of the
 * list passed in. Each row shows the visitor's name, a coloured initials badge and a visit count,
 * and the row's own view button is hidden. The adapter reads the list by reference and never
 * changes it, so a caller that edits that list must also notify the adapter before rows are
 * redrawn.
 */
package com.talnenia.connect.admin.views.content.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.content.RespFetchLectureLogNew
import com.talnenia.connect.utils.TextUtils
import com.connect.talnenia.R.id as ViewIds

class VideoLectureLogAdapter(
    private val logList: MutableList<RespFetchLectureLogNew>,
    private val context: Context
) : RecyclerView.Adapter<VideoLectureLogAdapter.LogVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false)
        return LogVH(view)
    }

    override fun onBindViewHolder(holder: LogVH, position: Int) {
        holder.bindData(logList[position], position)
    }

    override fun getItemCount(): Int {
        return logList.size
    }

    inner class LogVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Backgrounds and text colours are paired by index: entry i here goes with entry i of
         * letterColors. Both lists need the same order and at least four entries, because the
         * index comes from position % 4.
         */
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
        )

        private val letterColors = listOf(
            "#991938", // red text
            "#1C3385", // blue text
            "#084307", // green text
            "#875100"  // yellow text
        )

        /**
         * The colour follows the adapter position, not the entry. Position 5 gives 5 % 4 = 1, the
         * blue pair, and position 8 wraps back to red. A null visitBy leaves the title empty and
         * passes an empty string to getInitials.
         */
        fun bindData(log: RespFetchLectureLogNew, position: Int) {
            // Set student name
            itemView.findViewById<TextView>(ViewIds.tvStudentTitle).text = log.visitBy?.name

            // Set background color and text color based on position
            val colorIndex = position % 4
            itemView.findViewById<TextView>(ViewIds.tvStudentLetter)
                .setTextColor(Color.parseColor(letterColors[colorIndex]))
            itemView.findViewById<TextView>(ViewIds.tvStudentLetter)
                .background = itemView.resources.getDrawable(bgColors[colorIndex])

            // Set student initials
            itemView.findViewById<TextView>(ViewIds.tvStudentLetter).text = TextUtils.getInitials(log.visitBy?.name ?: "")

            // Show and set view count badge
            itemView.findViewById<TextView>(ViewIds.tvViewCount).visibility = View.VISIBLE
            // The count is inserted as is, so a count of 1 reads "Visited: 1 times".
            itemView.findViewById<TextView>(ViewIds.tvViewCount).text = "Visited: ${log.count} times"

            // Hide the view button
            itemView.findViewById<MaterialButton>(ViewIds.btnViewStudent).visibility = View.GONE
        }
    }
}
