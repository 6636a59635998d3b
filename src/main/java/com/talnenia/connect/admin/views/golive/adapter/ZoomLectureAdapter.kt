/*
 * Shows scheduled meetings as cards that expand and collapse, and forwards the start and delete
 * taps to the listener passed in. Each card's expanded state is kept in expandedPositions, keyed
 * by adapter position rather than by item. onBindViewHolder reads that set to draw the card, and
 * the card's click handler updates it.
 */
package com.talnenia.connect.admin.views.golive.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.zoom.RespGoZoomMeeting
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.TimeUtility

class ZoomLectureAdapter(val context: Context, val list: List<RespGoZoomMeeting>, val mListener: DualEventListeners):
    RecyclerView.Adapter<ZoomLectureAdapter.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgDrop = itemView.findViewById<ImageView>(ViewIds.imgDrop)
        val llExapanded= itemView.findViewById<LinearLayout>(ViewIds.llExapanded)
        val cdLiveClass = itemView.findViewById<CardView>(ViewIds.cdLiveClass)

        val tvAmount = itemView.findViewById<TextView>(ViewIds.tvAmount)
        val tvPaymentDate = itemView.findViewById<TextView>(ViewIds.tvPaymentDate)
        val tvPaymentType = itemView.findViewById<TextView>(ViewIds.tvPaymentType)
        val tvReminderDate = itemView.findViewById<TextView>(ViewIds.tvReminderDate)
        val tvStart = itemView.findViewById<TextView>(ViewIds.tvStart)
        val tvDelete = itemView.findViewById<TextView>(ViewIds.tvDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.zoom_meeting_adapter, parent, false);
        return VieHolder(view);
    }

    /**
     * Outlives view recycling. A holder reused for another position is redrawn from this set, not
     * from whatever state its views were left in.
     */
    private val expandedPositions = mutableSetOf<Int>()

    override fun getItemCount(): Int {
        return list.size;
    }

    override fun onBindViewHolder(holder: VieHolder, @SuppressLint("RecyclerView") position: Int) {
        // The state is applied on every bind because a recycled holder may still show the previous
        // row's expanded panel and icon.
        val expanded = position in expandedPositions
        holder.llExapanded.visibility = if (expanded) View.VISIBLE else View.GONE
        holder.imgDrop.setImageDrawable(context.getDrawable(if (expanded) R.drawable.ic_dropdown else R.drawable.ic_expand))
        // The toggle decides from the panel's current visibility. It updates the set and the views
        // directly without notifying the adapter, so the set stays in step for later rebinds.
        holder.cdLiveClass.setOnClickListener {
            if (holder.llExapanded.visibility == View.VISIBLE) {
                expandedPositions.remove(position)
                holder.llExapanded.visibility = View.GONE
                holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
            } else {
                expandedPositions.add(position)
                holder.llExapanded.visibility = View.VISIBLE
                holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
            }
        }

        // The views named tvAmount, tvPaymentDate, tvPaymentType and tvReminderDate show the
        // topic, start time, email and end time.
        holder.tvAmount.text = list[position].topic
        // startsAt and endsAt must be non-null, or binding this row throws NullPointerException.
        // Both are converted from UTC to local time for display.
        holder.tvPaymentDate.text = "Start Date : " + TimeUtility.getLocalFromUTC(list[position].startsAt!!)
        holder.tvPaymentType.text = list[position].email
        holder.tvReminderDate.text = "Ends at : " + TimeUtility.getLocalFromUTC(list[position].endsAt!!)
        // The listener receives the row position plus an action code: 1 for the start button and 2
        // for the delete button.
        holder.tvStart.setOnClickListener {
            mListener.click(position, 1)
        }
        holder.tvDelete.setOnClickListener {
            mListener.click(position, 2)
        }
    }
}
