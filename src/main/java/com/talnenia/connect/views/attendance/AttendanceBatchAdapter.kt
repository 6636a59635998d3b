/*
 * Binds one attendance card per batch in a RecyclerView, showing the batch name, the total,
 * attended and missed counts, and the attended share as a percentage. onBindViewHolder derives the
 * percentage with fDiv, trims its text and colours it by threshold. It also forwards a tap on the
 * card to the listener with the row position. The ViewHolder looks up its views once and remembers
 * the percentage label's starting colours, so recycled rows can be reset.
 */
package com.talnenia.connect.views.attendance

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.attendance.RespAttendanceBatch
import com.talnenia.connect.utils.ChapterSelectListner
import java.math.RoundingMode
import java.text.DecimalFormat

class AttendanceBatchAdapter(val context: Context, val list: MutableList<RespAttendanceBatch>, private val mListner: ChapterSelectListner) : RecyclerView.Adapter<AttendanceBatchAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context)
                .inflate(R.layout.adapter_attendance_batch, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // present and total must both be non-null, or !! throws. For example, 2 present of 3 gives
        // 0.666... times 100, which is 66.666...; Double division does not throw when total is 0.
        val percentage = (fDiv(list[position].present!!, list[position].total!!) * 100)
        // Trims to four characters (five for 100), e.g. 66.66666666666667 shows as "66.6%", 50.0 as "50.0%" and
        // 100.0 as "100.0%".
        if (percentage.toString().length > 3) {
            // The digits are cut, not rounded, and values under 10 keep two decimals, e.g.
            // 8.333... shows as "8.33%".
            holder.progress.text = "${percentage.toString().take(if (percentage >= 100) 5 else 4)}%"
        } else {
            // Reached only by three-character strings such as "0.0", since a Double prints at
            // least one digit on each side of the point.
            holder.progress.text = "${percentage}%"
        }
        holder.tvTotal.text = "Total - ${list[position].total}"


        // 75 up to 80 is yellow and below 75 is red. At 80 and above the layout's original colour is restored.
        if (percentage >= 75 && percentage < 80) {
            holder.progress.setTextColor(Color.parseColor("#ffda2d"))
        } else if (percentage < 75) {
            holder.progress.setTextColor(Color.parseColor("#ff7e62"))
        } else {
            // A recycled holder may still carry red or yellow from an earlier row, so the layout's
            // own colours are put back.
            holder.progress.setTextColor(holder.defaultProgressColors)
        }
        holder.batchName.text = list[position].batch
        holder.tvAttended.text = "Attended - ${list[position].present}"
        // Missed is derived rather than stored, e.g. total 12 and present 9 shows "Missed - 3".
        holder.tvMissed.text = "Missed - ${list[position].total!! - list[position].present!!}"

        holder.batchAttendanceLayout.setOnClickListener {
            // Passes the position captured at bind time; what a click does is up to the listener.
            mListner.click(position)
        }
    }

    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    private fun fDiv(numerator: Int, denominator: Int): Double {
        // Both counts are converted before dividing so the fraction is kept, e.g. 1 and 4 give
        // 0.25 rather than 0.
        return (numerator.toDouble() / denominator.toDouble())
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val batchAttendanceLayout = itemView.findViewById<RelativeLayout>(ViewIds.batchattendancelayout)
        val progress = itemView.findViewById<TextView>(ViewIds.attPercent)
        /**
         * Captured while the holder is constructed, from the freshly inflated layout, before any
         * bind changes the colour.
         */
        val defaultProgressColors = progress.textColors
        val batchName = itemView.findViewById<TextView>(ViewIds.batchName)
        val card = itemView.findViewById<CardView>(ViewIds.card_three)
        val tvTotal = itemView.findViewById<TextView>(ViewIds.tvTotal)
        val tvAttended = itemView.findViewById<TextView>(ViewIds.tvAttended)
        val tvMissed = itemView.findViewById<TextView>(ViewIds.tvMissed)

    }
}
