/*
 * Lists the meetings that wait for the parent's answer, each with the student's name and its start
 * and end times. A Decline or Accept tap is reported to a DualEventListeners as the row's position
 * plus a flag. The position indexes the list given to the constructor.
 */
package com.talnenia.parentmodule.ui.call.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.parentmodule.R

/** Calls the institute scheduled and the parent has not answered: flag 1 declines, 2 accepts. */
class ParentScheduledCallsAdapter(
    private val list: List<RespFetchAllScheduledMeetings>,
    private val listener: DualEventListeners
) : RecyclerView.Adapter<ParentScheduledCallsAdapter.CallVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CallVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_scheduled_call, parent, false))

    override fun onBindViewHolder(holder: CallVH, position: Int) = holder.bindData(list[position], position)

    override fun getItemCount(): Int = list.size

    /**
     * It is inner so that its click lambdas can reach the adapter's listener.
     */
    inner class CallVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(meeting: RespFetchAllScheduledMeetings, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = meeting.studentName
            // Null start or end times become empty strings before formatting, and the row reads as
            // "start - end".
            itemView.findViewById<TextView>(R.id.tvSlots).text = TimeUtility.getDateTimeFromISO(meeting.startsAt ?: "") +
                " - " + TimeUtility.getDateTimeFromISO(meeting.endsAt ?: "")
            // The listener receives the position captured when the row was bound. That position
            // therefore indexes the list as it stood at that bind.
            itemView.findViewById<View>(R.id.btnDecline).setOnClickListener { listener.click(pos, 1) }
            itemView.findViewById<View>(R.id.btnAccept).setOnClickListener { listener.click(pos, 2) }
        }
    }
}
