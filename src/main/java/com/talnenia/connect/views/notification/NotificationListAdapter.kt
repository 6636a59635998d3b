/*
 * Shows a list of user notifications in a RecyclerView, one row per item, with its title, message
 * body and creation time shown relative to now. The ViewHolder looks up its three views once per
 * inflated row, and onBindViewHolder only fills them from the item at the given position.
 */
package com.talnenia.connect.views.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.talnenia.connect.model.notification.RespUserNotification
import com.talnenia.connect.utils.TimeUtility

class NotificationListAdapter(val context: Context,
                              val list: List<RespUserNotification>) :
    RecyclerView.Adapter<NotificationListAdapter.ViewHolder>(){

   class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvTitle : TextView = itemView.findViewById(ViewIds.tvTitle)
        val timestamp : RelativeTimeTextView = itemView.findViewById(ViewIds.timestamp)
        val tvDesc : TextView = itemView.findViewById(ViewIds.tvDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       // Passing parent with attachToRoot false gives the row its layout params but leaves it to
       // the RecyclerView to attach the row.
       return ViewHolder(LayoutInflater.from(context)
           .inflate(R.layout.notification_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = list[position].title
        // createdAt must be non-null for every item, because the !! throws when a row with a null
        // value is bound.
        holder.timestamp.setReferenceTime(TimeUtility.convertTimeToMillisec(list[position].createdAt!!))
        holder.tvDesc.text = list[position].messageBody
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
