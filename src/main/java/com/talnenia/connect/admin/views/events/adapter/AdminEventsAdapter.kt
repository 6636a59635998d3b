/*
 * Lists RespViewEvents as admin_events_adapter rows, each showing the title and a start-to-end
 * range that TimeUtility.getLocalFromUTC converts. Views are looked up once per VieHolder and
 * reused on every bind. Tapping a row passes its list index to the EventListeners given to the
 * constructor.
 */
package com.talnenia.connect.admin.views.events.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.event.RespViewEvents
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TimeUtility

class AdminEventsAdapter(
    val context: Context,
    val list: List<RespViewEvents>,
    val mListeners: EventListeners
) : RecyclerView.Adapter<AdminEventsAdapter.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rlEvent: RelativeLayout = itemView.findViewById(ViewIds.rlEvent)
        val tvView: TextView = itemView.findViewById(ViewIds.tvView)
        val tvEvent: TextView = itemView.findViewById(ViewIds.tvEvent)
        val tvDate: TextView = itemView.findViewById(ViewIds.tvDate)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view: View = LayoutInflater
            .from(context)
            .inflate(
                R.layout.admin_events_adapter,
                parent,
                false
            )
        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        holder.tvEvent.text = list[position].title
        // Both scheduleStart and scheduleEnd must be non-null, or the !! throws; the two converted
        // values are joined by " to ".
        holder.tvDate.text =
            "${TimeUtility.getLocalFromUTC(list[position].scheduleStart!!)} to ${TimeUtility.getLocalFromUTC(list[position].scheduleEnd!!)}"

        holder.rlEvent.setOnClickListener {
            // position is captured when the row is bound, so the index sent is the one the row had
            // at that bind.
            mListeners.click(position)
        }


    }
}
