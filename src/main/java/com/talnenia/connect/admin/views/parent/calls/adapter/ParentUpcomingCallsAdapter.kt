/*
 * Binds each scheduled meeting into a card showing the first parent's name, the student and the
 * formatted start-to-end slot. On every bind the current clock is compared with the meeting's
 * start and end times to choose which pair of action buttons is visible, and the meeting status
 * picks which status badge shows. Every button reports to the shared listener with the row
 * position and a fixed action code.
 */
package com.talnenia.connect.admin.views.parent.calls.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ViewUtils

/**
 * The list is read as given and not copied or changed here; the item count and every bind come
 * straight from it.
 */
class ParentUpcomingCallsAdapter(
    private val list: List<RespFetchAllScheduledMeetings>,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<ParentUpcomingCallsAdapter.MeetingVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upcoming_calls, parent, false)
        return MeetingVH(view)
    }

    override fun onBindViewHolder(holder: MeetingVH, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size

    inner class MeetingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(meeting: RespFetchAllScheduledMeetings, pos: Int) {
            itemView.apply {
                findViewById<TextView>(com.connect.talnenia.R.id.tvParentName).text = meeting.parentIds?.firstOrNull()?.parentName
                findViewById<TextView>(com.connect.talnenia.R.id.tvStudent).text = meeting.studentName
                // A missing start or end time is passed as an empty string rather than null, so
                // the formatter always receives a value.
                findViewById<TextView>(com.connect.talnenia.R.id.tvSlots).text = StringBuilder().append(
                    TimeUtility.getDateTimeFromISO(meeting.startsAt ?: "")).append(" - ").append(
                    TimeUtility.getDateTimeFromISO(meeting.endsAt ?: "")).toString()

                // The button choice is computed only when the row binds, so a row does not switch
                // to join by itself when a meeting starts; it changes on the next rebind.
                val current = System.currentTimeMillis()
                val start = TimeUtility.convertTimeToMillisec(meeting.startsAt ?: "")
                val end = TimeUtility.convertTimeToMillisec(meeting.endsAt ?: "")
                // While the meeting is running, offer join/delete instead of reschedule/cancel
                if (start + 1 <= current && current < end) {
                    ViewUtils.hide(findViewById<MaterialButton>(com.connect.talnenia.R.id.btnReschedule))
                    ViewUtils.hide(findViewById<ImageButton>(com.connect.talnenia.R.id.ibCancel))
                    ViewUtils.show(findViewById<MaterialButton>(com.connect.talnenia.R.id.btnJoin))
                    ViewUtils.show(findViewById<ImageButton>(com.connect.talnenia.R.id.ibDelete))
                } else {
                    ViewUtils.show(findViewById<MaterialButton>(com.connect.talnenia.R.id.btnReschedule))
                    ViewUtils.show(findViewById<ImageButton>(com.connect.talnenia.R.id.ibCancel))
                    ViewUtils.hide(findViewById<MaterialButton>(com.connect.talnenia.R.id.btnJoin))
                    ViewUtils.hide(findViewById<ImageButton>(com.connect.talnenia.R.id.ibDelete))
                }

                // Any other status, null included, leaves the three badges as they were from the
                // previous bind of this view.
                when (meeting.meetingStatus) {
                    "accepted" -> {
                        ViewUtils.show(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvAccepted))
                        ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvRejected))
                        ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvPending))
                    }
                    "pending" -> {
                        ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvAccepted))
                        ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvRejected))
                        ViewUtils.show(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvPending))
                    }
                    "rejected" -> {
                        ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvAccepted))
                        ViewUtils.show(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvRejected))
                        ViewUtils.hide(findViewById<LinearLayout>(com.connect.talnenia.R.id.tvPending))
                    }
                }

                // Codes sent to the listener are 1 reschedule, 2 cancel, 3 join and 4 delete;
                // listeners are set on all four buttons whether shown or hidden.
                findViewById<MaterialButton>(com.connect.talnenia.R.id.btnReschedule).setOnClickListener {
                    eventListeners.click(pos, 1)
                }
                findViewById<ImageButton>(com.connect.talnenia.R.id.ibCancel).setOnClickListener {
                    eventListeners.click(pos, 2)
                }
                findViewById<MaterialButton>(com.connect.talnenia.R.id.btnJoin).setOnClickListener {
                    eventListeners.click(pos, 3)
                }
                findViewById<ImageButton>(com.connect.talnenia.R.id.ibDelete).setOnClickListener {
                    eventListeners.click(pos, 4)
                }
            }
        }
    }
}
