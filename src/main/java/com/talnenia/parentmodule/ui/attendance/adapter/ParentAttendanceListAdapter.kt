/*
 * Feeds attendance records into RecyclerView rows built from the item_parent_attendance_list
 * layout. Each bind takes the record at the given position and writes the batch name, the
 * reformatted date and the class counts as text. It turns the percentage into a one-decimal label,
 * a progress value and a red or green colour.
 */
package com.talnenia.parentmodule.ui.attendance.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.attendance.RespFetchAllAttendance

import kotlin.math.round

class ParentAttendanceListAdapter(private val list: List<RespFetchAllAttendance.Attendance>) :
    RecyclerView.Adapter<ParentAttendanceListAdapter.AttendanceVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendanceVH {
        return AttendanceVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_parent_attendance_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AttendanceVH, pos: Int) {
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int = list.size

    inner class AttendanceVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A missing percentage counts as 0.0, which shows as 0.0% in red. Rounding works on
         * tenths: 83.34 times 10 is 833.4, round gives 833.0, and dividing by 10 gives 83.3.
         */
        fun bindData(attendance: RespFetchAllAttendance.Attendance) {
            // Rounded to one decimal place
            val percentage = round((attendance.percentage ?: 0.0) * 10) / 10
            with(itemView) {
                findViewById<TextView>(R.id.tvBatch).text = attendance.batchName
                // A null date is replaced by an empty string before the reformatting call, so the
                // utility never receives null.
                findViewById<TextView>(R.id.tvDate).text =
                    TimeUtility.get_d_mm_yyyy_from_yyyy_mm_dd(attendance.date ?: "")
                findViewById<TextView>(R.id.tvTotal).text = attendance.totalClasses.toString()
                findViewById<TextView>(R.id.tvAttended).text =
                    attendance.attendedClasses.toString()
                findViewById<TextView>(R.id.tvPercent).text = "$percentage%"
                // toInt truncates toward zero, so a label of 83.3% sets progress 83.
                findViewById<CircularProgressIndicator>(R.id.cpi).setProgress(
                    percentage.toInt()
                )
                // The cut-off is inclusive, so exactly 50 is red. The label and the indicator use
                // the same comparison.
                findViewById<TextView>(R.id.tvPercent).setTextColor(
                    resources.getColor(
                        if (percentage <= 50) R.color.attendance_red else R.color.attendance_green
                    )
                )
                findViewById<CircularProgressIndicator>(R.id.cpi).setIndicatorColor(
                    resources.getColor(
                        if (percentage <= 50) R.color.attendance_red else R.color.attendance_green
                    )
                )
            }
        }
    }
}
