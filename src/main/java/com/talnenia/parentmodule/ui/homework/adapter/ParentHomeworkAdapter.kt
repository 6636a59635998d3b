/*
 * Shows one row per homework item: its title, its due date converted from an ISO string, and a
 * status word picked from the item's type. RecyclerView inflates a row through onCreateViewHolder
 * and fills it through onBindViewHolder, which passes the item at that position to bindData. The
 * adapter keeps the list it was given and never notifies changes itself, so showing a different
 * list means building a new adapter.
 */
package com.talnenia.parentmodule.ui.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.homework.RespFetchAllHomework

/** The dashboard's latest homework: title, due date and its state (submitted, upcoming or not submitted). */
class ParentHomeworkAdapter(private val list: List<RespFetchAllHomework>) :
    RecyclerView.Adapter<ParentHomeworkAdapter.HomeworkVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HomeworkVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_homework, parent, false))

    override fun onBindViewHolder(holder: HomeworkVH, position: Int) = holder.bindData(list[position])

    override fun getItemCount(): Int = list.size

    inner class HomeworkVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up on every bind, so a recycled row always shows the item it is bound
         * to now. Any type other than exactly "submitted" or "upcoming", null included, is shown
         * as not submitted.
         */
        fun bindData(homework: RespFetchAllHomework) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = homework.title
            // A missing end date is passed on as an empty string rather than null, and TimeUtility
            // decides what that shows.
            itemView.findViewById<TextView>(R.id.tvDate).text = TimeUtility.getDateTimeFromISO(homework.endDate ?: "")
            // The word of the homework's type, as the homework list tags it.
            itemView.findViewById<TextView>(R.id.tvSubmitted).setText(
                when (homework.type) {
                    "submitted" -> com.chirm.connect.R.string.submitted
                    "upcoming" -> com.chirm.connect.R.string.upcoming
                    else -> com.chirm.connect.R.string.not_submitted
                }
            )
        }
    }
}
