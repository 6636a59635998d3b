/*
 * Lists dashboard events, showing each event's title, its start and end times converted from UTC
 * to local time, and the day and month of the start. A "View Details" text in each row opens
 * EventDetailsActivity, passing the event's type, description, title and student joining link as
 * extras.
 */
package com.talnenia.connect.views.dashboard

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.dashboard.RespDashboardEvents
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.views.events.EventDetailsActivity

class MyEventsAdapter(val context: Context, val list: List<RespDashboardEvents>) : RecyclerView.Adapter<MyEventsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val tvStream = itemView.findViewById<TextView>(ViewIds.tvStream)
        val tvLName = itemView.findViewById<TextView>(ViewIds.tvLName)
        val tvLiveTime = itemView.findViewById<TextView>(ViewIds.tvLiveTime)
        val tvLiveDay = itemView.findViewById<TextView>(ViewIds.tvLiveDay)
        val tvLiveMonth = itemView.findViewById<TextView>(ViewIds.tvLiveMonth)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.live_classes_adapter,parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The tvStream view always shows the fixed text "View Details" and is the row's only tap
        // target.
        holder.tvStream.text = "View Details"
        holder.tvLName.text = list[position].title
        // scheduleStart and scheduleEnd must both be non-null, or binding throws. The two times go
        // on separate lines as "Start: ..." and "End: ...".
        holder.tvLiveTime.text = "Start: ${TimeUtility.getLocalFromUTC(list[position].scheduleStart!!)}" +
                "\nEnd: ${TimeUtility.getLocalFromUTC(list[position].scheduleEnd!!)}"


        // Day and month both come from the start time, so an event spanning several days shows
        // only its first day.
        holder.tvLiveDay.text =  TimeUtility.getOnlyDateFromUtc(list[position].scheduleStart!!)
        holder.tvLiveMonth.text = TimeUtility.getOnlyMonthFromUtc(list[position].scheduleStart!!)

        holder.tvStream.setOnClickListener {
            val intent = Intent(context, EventDetailsActivity::class.java)
            intent.putExtra("type", "Event")
            intent.putExtra("desc", list[position].description)
            intent.putExtra("title", list[position].title)
            // If descriptionLink is null, the extra is still put, with a null value.
            intent.putExtra("joininglink", list[position].descriptionLink?.forStudent)
            context.startActivity(intent)
        }
    }
}
