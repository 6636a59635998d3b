/*
 * Lists the signed-in user's leave requests, one row per entry in the response list held by the
 * first element of the given list. Rows are created from the my_leave_adapter layout. Each bound
 * row shows a date range cut from the from and to values, the reason, and an icon chosen by the
 * status code.
 */
package com.talnenia.connect.views.leave

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.leave.RespMyLeave

/**
 * The list must be non-empty, and its first element must have a non-null response; the count and
 * every row read only list[0], so other elements are never shown.
 */
class MyLeaveAdapter(val context: Context, val list: List<RespMyLeave>) :
        RecyclerView.Adapter<MyLeaveAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById(ViewIds.tvDate)
        val tvHeading: TextView = itemView.findViewById(ViewIds.tvHeading)
        val tvStatus: ImageView = itemView.findViewById(ViewIds.tvStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(context)
                .inflate(R.layout.my_leave_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Because the count comes from list[0].response, an empty list or a null response throws
        // here instead of giving zero rows.
        return list[0].response!!.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.i("position", position.toString())
        // Both ends must be non-blank, and each must be at least ten characters long. Only the
        // first ten characters of each are kept, so a 24-character timestamp is cut to its first
        // 10, and the row reads "<from> to <to>".
        if (!list[0].response!![position].from.isNullOrBlank() && !list[0].response!![position].to.isNullOrBlank()) {
            holder.tvDate.text =
                    list[0].response!![position].from!!.substring(
                            0,
                            10
                    ) + " to " + list[0].response!![position].to!!.substring(0, 10)
        } else {
            // The text is cleared because a reused holder may still show text from another row.
            holder.tvDate.text = ""
        }


        if (!list[0].response!![position].reason.isNullOrBlank()) {
            holder.tvHeading.text = list[0].response!![position].reason
        } else {
            holder.tvHeading.text = ""
        }

        // Status "0" shows the timer icon, "1" the check icon and "2" the cancel icon.
        if (!list[0].response!![position].status.isNullOrBlank()) {

            // A blank status, or any other code, leaves the icon unchanged.
            if (list[0].response!![position].status == "0") {
                holder.tvStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_timer))

            }
            if (list[0].response!![position].status == "1") {
                holder.tvStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24_px))

            }
            if (list[0].response!![position].status == "2") {
                holder.tvStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel_24_px_1))

            }
        }
    }
}
