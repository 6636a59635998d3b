/*
 * Binds each quiz attempt to a row showing its one-based sequence number and its start time
 * converted from UTC to the device's zone. Row taps report just the adapter position, not the
 * DataItem, to the ChapterSelectListner supplied by the caller.
 */
package com.talnenia.connect.ui.parent.quiz

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R as ViewIds
import com.talnenia.connect.quizrevamp.model.analysis.DataItem
import com.talnenia.connect.utils.ChapterSelectListner

import java.text.SimpleDateFormat
import java.util.TimeZone

class ShowAttemptsAdapter(
    val context: Context,
    val list: List<DataItem>?,
    private val mListner: ChapterSelectListner
) :
    RecyclerView.Adapter<ShowAttemptsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.show_attempts_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list!!.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSeqNo.text = (position + 1).toString()
        holder.tvDate.text = "Attempted on: ${list?.get(position)?.startTime?.let { getDate(it) }}"

        holder.itemView.setOnClickListener { mListner.click(position) }

    }


    // Converts a UTC timestamp into local "dd-MM-yyyy  HH:mm"
    @SuppressLint("SimpleDateFormat")
    private fun getDate(ourDate: String): String {
        var returnDate = ""
        try {
            // parse reads from the start of the string and ignores any trailing text, such as
            // fractional seconds or a zone suffix. The input is read as UTC because of the next
            // line.
            val inputFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            inputFormatter.timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormatter.parse(ourDate)
            val formatter = SimpleDateFormat("dd-MM-yyyy  HH:mm")

            // Example: 10:30:00 UTC on a device five and a half hours ahead of UTC is shown as
            // 16:00 on the same day, with the seconds dropped.
            formatter.timeZone = TimeZone.getDefault()
            returnDate = formatter.format(date)
        } catch (e: Exception) {
            // Any parse failure, including malformed input, gives this fixed placeholder instead
            // of throwing.
            returnDate = "00-00-0000 00:00"
        }
        return returnDate
    }

    /**
     * findViewById runs once per holder, so binding only sets text on the cached views.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSeqNo : TextView = itemView.findViewById(ViewIds.id.tvSeqNo)
        val tvDate : TextView = itemView.findViewById(ViewIds.id.tvDate)
        val btShowAnalysis : ImageView = itemView.findViewById(ViewIds.id.tvShowAnalysis)
    }
}
