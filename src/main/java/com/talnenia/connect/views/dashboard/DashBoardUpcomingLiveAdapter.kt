/*
 * Lists upcoming live classes from a list of MeetingData, showing each class's title and start
 * time and tagging the row either with a countdown or as live. The tag comes from the whole
 * minutes between the start time and the device's current time. The join button appears only on
 * rows tagged live. Taps on join go to the LiveClassClickListener passed in, which receives the
 * row's MeetingData.
 */
package com.talnenia.connect.views.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.marketplace.MeetingData
import com.talnenia.connect.utils.TimeUtility
import java.util.concurrent.TimeUnit

class DashBoardUpcomingLiveAdapter(val context: Context,
    var liveList: List<MeetingData>,val clickListener: LiveClassClickListener ) : RecyclerView.Adapter<DashBoardUpcomingLiveAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(ViewIds.tvLiveTitle)
        val time = view.findViewById<TextView>(ViewIds.tvLiveTime)
        val joinBt = view.findViewById<TextView>(ViewIds.btJoin)
        val status = view.findViewById<TextView>(ViewIds.tvClassStatusTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_upcoming_live_classess, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

       val data = liveList[position]
        holder.title.text = data.title
        // A null start_time throws here, so every item must carry one.
        holder.time.text = TimeUtility.getTime(data.start_time!!)

        val startTime = TimeUtility.convertTimeToMillisec(data.start_time!!)
        val endTime = TimeUtility.convertTimeToMillisec(TimeUtility.getCurrentDeviceTime())
        // toMinutes truncates, so a start 5 min 59 s away gives 5, which is not above 5, and the
        // row already shows as live; a start already passed gives a negative value and also shows
        // as live.
        val finalTime = TimeUnit.MILLISECONDS.toMinutes(startTime - endTime)

        // More than five minutes before start: show the countdown, otherwise the class counts as live
        if(finalTime > 5 &&  finalTime > 0) {
            // mutate() keeps this row's tint from spreading to other views that share the same
            // drawable resource.
            holder.status.background.mutate().setTint(context.resources.getColor(R.color.yellow))
            holder.status.text = "${TimeUtility.getPrettyTime(data.start_time!!)}"
            holder.joinBt.visibility = View.GONE
        } else {
            holder.status.background.mutate().setTint(context.resources.getColor(R.color.live_red))
            holder.status.text = "Live"

            holder.joinBt.visibility = View.VISIBLE
        }

        holder.joinBt.setOnClickListener {
            clickListener.onClick(liveList[position])
        }
    }

    override fun getItemCount(): Int {
       return liveList.size
    }

    interface LiveClassClickListener {
        fun onClick(liveClasses: MeetingData)
    }
}
