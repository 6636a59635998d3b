/*
 * Lists past meetings as cards showing topic, start and end times, description and the
 * comma-joined batch names. Each card's expanded state is stored in the item's own expanded field,
 * so it belongs to the data rather than to the adapter. Tapping a card flips that field and calls
 * notifyItemChanged, and onBindViewHolder then redraws the card from it. The attendance button
 * opens ZoomMeetingStudentsListActivity for that meeting.
 */
package com.talnenia.connect.admin.views.golive.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import com.talnenia.connect.admin.model.zoom.RespZoomMeetingList
import com.talnenia.connect.admin.views.golive.activity.ZoomMeetingStudentsListActivity
import com.talnenia.connect.utils.TimeUtility

class ZoomMeetingHistoryAdapter(val context: Context, val list: List<RespZoomMeetingList>) :
    RecyclerView.Adapter<ZoomMeetingHistoryAdapter.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgDrop = itemView.findViewById<ImageView>(ViewIds.imgDrop)
        val llExapanded = itemView.findViewById<LinearLayout>(ViewIds.llExapanded)
        val cdLiveClass = itemView.findViewById<CardView>(ViewIds.cdLiveClass)

        val tvShowAttendance = itemView.findViewById<TextView>(ViewIds.tvShowAttendance)


        val tvMeetingName = itemView.findViewById<TextView>(ViewIds.tvMeetingName)
        val tvStartDate = itemView.findViewById<TextView>(ViewIds.tvStartDate)
        val tvEndsAt = itemView.findViewById<TextView>(ViewIds.tvEndsAt)
        val tvDescription = itemView.findViewById<TextView>(ViewIds.tvDescription)
        val tvBatches = itemView.findViewById<TextView>(ViewIds.tvBatches)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.activity_zoom_meeting_history_adapter, parent, false);
        return VieHolder(view);
    }

    override fun onBindViewHolder(holder: VieHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.tvMeetingName.text = list[position].topic
        holder.tvStartDate.text =
            "Started at: " + TimeUtility.getLocalFromUTC(list[position].startsAt!!)
        holder.tvEndsAt.text = "Ended at: " + TimeUtility.getLocalFromUTC(list[position].endsAt!!)
        // description must be non-null. If it is empty or whitespace only, a placeholder is shown
        // instead.
        if (list[position].description!!.isBlank()) {
            holder.tvDescription.text = "No description added"
        } else {
            holder.tvDescription.text = list[position].description
        }


        holder.tvBatches.text = getBatches(position)
        // expanded must be non-null, otherwise binding throws. The panel visibility and the icon
        // are both derived from it.
        if (list[position].expanded!!) {
            holder.llExapanded.visibility = View.VISIBLE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
        } else {
            holder.llExapanded.visibility = View.GONE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
        }

        holder.cdLiveClass.setOnClickListener {
            // Only the flag changes here. notifyItemChanged triggers a rebind, and that rebind
            // updates the panel and the icon.
            list[position].expanded = !list[position].expanded!!
            notifyItemChanged(position)
        }

        holder.tvShowAttendance.setOnClickListener {
            val intent = Intent(context, ZoomMeetingStudentsListActivity::class.java)
            // The meeting is identified to the next screen by the extra key "zoomMeetingId".
            intent.putExtra("zoomMeetingId", list[position].meetingId)
            context.startActivity(intent)
        }
    }

    /**
     * Joins the item's batch names with ", " and leaves no trailing separator, so batches A, B, C
     * give "A, B, C" and an empty list gives "". batches and each entry in it must be non-null.
     */
    fun getBatches(position: Int): String {
        var batchesNames = ""
        for (i in 0 until list[position].batches!!.size) {
            // The separator is added after every name except the last one, where i equals size -
            // 1.
            batchesNames += if (i < list[position].batches!!.size - 1) {
                list[position].batches!![i]!!.name + ", "
            } else {
                list[position].batches!![i]!!.name
            }
        }
        return batchesNames
    }

    override fun getItemCount(): Int {
        return list.size;
    }
}
