/*
 * Binds each attendance record to a RecyclerView row inflated from item_parent_attendance.
 * onCreateViewHolder inflates the row, and onBindViewHolder takes the record at the given position
 * and hands it to the holder. The holder fills the text views and sets a circular progress
 * indicator, whose value and colour both come from the rounded percentage.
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

class ParentAttendanceAdapter(private val list: List<RespFetchAllAttendance.Attendance>) :
    RecyclerView.Adapter<ParentAttendanceAdapter.AttendanceVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendanceVH {
        return AttendanceVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_parent_attendance, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AttendanceVH, pos: Int) {
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int = list.size

    inner class AttendanceVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A null percentage is treated as 0.0. For example, 67.46 becomes 674.6, rounds to 675.0
         * and divides back to 67.5. kotlin.math.round sends exact halves to the even neighbour, so
         * 42.25 shows as 42.2.
         */
        fun bindData(attendance: RespFetchAllAttendance.Attendance) {
            // Rounded to one decimal place
            val percentage = round((attendance.percentage ?: 0.0) * 10) / 10
            with(itemView) {
                findViewById<TextView>(R.id.tvBatch).text = attendance.batchName
                findViewById<TextView>(R.id.tvDate).text =
                    TimeUtility.get_d_mm_yyyy_from_yyyy_mm_dd(attendance.date ?: "")
                findViewById<TextView>(R.id.tvTotal).text = attendance.totalClasses.toString()
                findViewById<TextView>(R.id.tvAttended).text =
                    attendance.attendedClasses.toString()
                findViewById<TextView>(R.id.tvPercent).text = "$percentage%"
                // The indicator takes an Int, so the fraction is dropped and 67.5 draws as 67.
                findViewById<CircularProgressIndicator>(R.id.cpi).setProgress(
                    percentage.toInt()
                )
                // Fifty and below is red and anything above is green, so 50.0 is red and 50.1 is
                // green. The same test colours the indicator below.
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
