/*
 * Binds a list of events into collapsible rows. Each row shows the name, local start and end
 * dates, a description and an optional join link, plus a detail section that an icon opens and
 * closes. The open state lives in each list item's isExpanded flag, not in the row view. Tapping
 * the icon writes to that shared model and rebinds just that row. Because every bind reads the
 * flag again, recycled views never carry another event's state.
 */
package com.talnenia.connect.views.events.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.model.events.RespEvents
import com.talnenia.connect.utils.TimeUtility

class EventsAdapter(val context: Context, val list: List<RespEvents>): RecyclerView.Adapter<EventsAdapter.ViewHolder>() {

    /**
     * Looks up each child view once per inflated row, so rebinds reuse the references instead of
     * searching the layout again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val tvEventName = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvEventName)
        val tvStartDate = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStartDate)
        val tvDescription = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvDescription)
        val tvMeetingLinkTitle = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvMeetingLinkTitle)
        val tvMeetingLink = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvMeetingLink)
        val tvEndsAt = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvEndsAt)

        val llExapanded = itemView.findViewById<LinearLayout>(com.connect.talnenia.R.id.llExapanded)
        val imgDrop = itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgDrop)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val inflater = LayoutInflater.from(context).inflate(R.layout.events_adapter_layout, parent, false)
        return ViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvEventName.setText(list[position].title)
        // scheduleStart and scheduleEnd are required to be non-null; each is converted by
        // TimeUtility.getLocalFromUTC and given a label.
        holder.tvStartDate.setText("Start Date : ${TimeUtility.getLocalFromUTC(list[position].scheduleStart!!)}")
        holder.tvDescription.setText(list[position].description)
        holder.tvEndsAt.setText("End Date : ${TimeUtility.getLocalFromUTC(list[position].scheduleEnd!!)}")

        // joinUrl is required to be non-null. Both the title and link views get an explicit
        // visibility in each branch, so a recycled row that showed a link hides it for an event
        // without one.
        if(list[position].joinUrl!!.isNotBlank()) {
            holder.tvMeetingLink.setText("Join url:- ${list[position].joinUrl}")
            holder.tvMeetingLinkTitle.visibility = View.VISIBLE
            holder.tvMeetingLink.visibility = View.VISIBLE
        }
        else{
            holder.tvMeetingLinkTitle.visibility = View.GONE
            holder.tvMeetingLink.visibility = View.GONE
        }

        // The icon follows the state: ic_dropdown while open, ic_expand while closed.
        if(list[position].isExpanded!!) {
            holder.llExapanded.visibility = View.VISIBLE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
        }
        else {
            holder.llExapanded.visibility = View.GONE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
        }

        // Flips the flag on the model item and rebinds only that row, which reruns the block above
        // to swap the section's visibility and the icon.
        holder.imgDrop.setOnClickListener {
            list[position].isExpanded = !list[position].isExpanded!!
            notifyItemChanged(position)
        }

    }
}
