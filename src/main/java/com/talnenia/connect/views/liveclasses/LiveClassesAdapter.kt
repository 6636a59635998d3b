/*
 * Binds the full lecture schedule to rows showing the topic, date parts, time and a stream button.
 * Each bind splits startsAt into day name, month, day of month and time through TimeUtility. It
 * flags the first row as up next and labels the button from the gap between the start and the
 * device clock. Only a tap on "Join Now" reaches the listener, with the row's position.
 */
package com.talnenia.connect.views.liveclasses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.zoom.RespAllZoomLecture
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.TimeUtility

import java.util.concurrent.TimeUnit

/**
 * Every item needs a non-null startsAt, because binding reads it five times with !!.
 */
class LiveClassesAdapter(
    val context: Context,
    val list: MutableList<RespAllZoomLecture>,
    val mListener: ChapterSelectListner
) :
    RecyclerView.Adapter<LiveClassesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.live_classes_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStream = itemView.findViewById<TextView>(ViewIds.tvStream)
        val tvLName = itemView.findViewById<TextView>(ViewIds.tvLName)
        val tvMonth = itemView.findViewById<TextView>(ViewIds.tvLiveMonth)
        val dayOfMonth = itemView.findViewById<TextView>(ViewIds.tvLiveDay)
        val dayName = itemView.findViewById<TextView>(ViewIds.tvDayName)
        val time = itemView.findViewById<TextView>(ViewIds.tvLiveTime)
        val upNext = itemView.findViewById<TextView>(ViewIds.tvUpNext)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLName.text = list[position].topic

        holder.time.text=TimeUtility.getTime(list[position].startsAt!!)
        holder.dayName.text=TimeUtility.getDayNameFromUTC(list[position].startsAt!!)
        holder.tvMonth.text=TimeUtility.getMonthNameFromUTC(list[position].startsAt!!)
        holder.dayOfMonth.text=TimeUtility.getDateFromUTC(list[position].startsAt!!)

        val startTime=TimeUtility.convertTimeToMillisec(list[position].startsAt!!)
        val currentTime=TimeUtility.convertTimeToMillisec(TimeUtility.getCurrentDeviceTime())


        // The tag goes on position 0 whatever its start time. The else branch hides the tag again
        // when a view that showed it is recycled.
        if (position==0) {
            holder.upNext.visibility=View.VISIBLE
        } else {
            holder.upNext.visibility=View.GONE
        }

        // A lecture can be joined from ten minutes before its start
        if (TimeUnit.MILLISECONDS.toMinutes(startTime-currentTime)>10){
            holder.tvStream.text="Coming Soon"
        } else {
            holder.tvStream.text="Join Now"
        }

        holder.tvStream.setOnClickListener {
            // The label is read at tap time, so the check follows the text set by the latest bind.
            if (holder.tvStream.text.toString()=="Join Now") {
                mListener.click(position)
            }
        }

    }
}
