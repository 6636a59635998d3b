/*
 * Binds a list of scheduled lectures to rows showing the topic, the local start time and a stream
 * button. For each row, onBindViewHolder compares the lecture's start with the device clock and
 * labels the button "Coming Soon" or "Join Now". Only a tap on "Join Now" reaches the listener,
 * with the row's position, so the caller maps that position back into list.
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
import com.talnenia.connect.model.zoom.ResponseItem
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.TimeUtility

import java.util.concurrent.TimeUnit

/**
 * list is read by index on every bind, and each item's startsAt must be non-null or binding
 * throws.
 */
class FullLiveClassesAdapter(
    val context: Context,
    val list: MutableList<ResponseItem>,
    val mListener: ChapterSelectListner
) :
    RecyclerView.Adapter<FullLiveClassesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.full_live_classes_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStream = itemView.findViewById<TextView>(ViewIds.tvStream)
        val tvLName = itemView.findViewById<TextView>(ViewIds.tvLname)
        val tvStartTime = itemView.findViewById<TextView>(ViewIds.tvStartTime)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLName.text = list[position].topic

        val startTime=TimeUtility.convertTimeToMillisec(list[position].startsAt!!)
        val currentTime=TimeUtility.convertTimeToMillisec(TimeUtility.getCurrentDeviceTime())

        holder.tvStartTime.text=TimeUtility.getLocalFromUTC(list[position].startsAt!!)

        // A lecture can be joined from ten minutes before its start
        if (TimeUnit.MILLISECONDS.toMinutes(startTime-currentTime)>10){
            holder.tvStream.text="Coming Soon"
        } else {
            holder.tvStream.text="Join Now"
        }

        holder.tvStream.setOnClickListener {
            if (holder.tvStream.text.toString()=="Join Now") {
                mListener.click(position)
            }
        }

    }
}
