/*
 * Lists Attendance records, with each row showing Present or Absent in a coloured label and the
 * record's timestamp reformatted for display. On every bind the adapter converts the record's date
 * string with parseTimeFromString. That method parses it as UTC and hands the Date to
 * formatDateToString, which renders it in the "IST" zone. The holder then sets the status text and
 * colour, the date text and the click listener. The Context given to the constructor is used only
 * to resolve the two colours.
 */
package com.talnenia.connect.ui.parent.profile.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.user.Attendance
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_attendance.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class AttendanceAdapter(private val repositories: List<Attendance>,private val context: Context, private val onClick: ((Attendance) -> Unit)) : RecyclerView.Adapter<AttendanceAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The date string is parsed and formatted again on every bind; nothing is cached per
        // position.
        holder.bindData(repositories[position],context,parseTimeFromString(repositories[position].date))
    }

    override fun getItemCount(): Int {
        return repositories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendance, parent, false), onClick)
    }

    /**
     * For example, "2021-03-05T10:15:30.000Z" is read as 10:15:30 UTC and, in an English locale,
     * comes back as "05-Mar-2021       03:45:30 PM" in IST. Input that does not match the pattern
     * yields the fallback text instead.
     */
    fun parseTimeFromString(time: String): String {
        // 'T' and 'Z' are matched as literal characters, so the trailing Z is not read as an
        // offset, so parsing is set to UTC explicitly.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // This fallback is returned unchanged whenever parse throws ParseException.
        var formattedTimeString = "Error parsing date"
        try {
            val date = simpleDateFormat.parse(time)
            // The long run of spaces in the pattern is copied literally into the output between
            // the date and the time.
            formattedTimeString = formatDateToString(date, "dd-MMM-yyyy       hh:mm:ss a", "IST")

        } catch (e: ParseException) {
        }

        return formattedTimeString
    }


    /**
     * Formats the date with the given pattern in the named zone, using the device's default locale
     * for month names and the AM/PM marker.
     */
    fun formatDateToString(date: Date?, format: String, myTimeZone: String): String {
        // change a date to a different format
        var timeZone = myTimeZone
        val sdf = SimpleDateFormat(format)
        var tz: TimeZone? = null
        // A zone name that is empty or only whitespace after trimming falls back to the device's
        // current default zone ID.
        if ("".equals(timeZone.trim({ it <= ' ' }), ignoreCase = true)) {
            timeZone = Calendar.getInstance().timeZone.id
        }
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown name
        // formats the date in GMT rather than failing.
        tz = TimeZone.getTimeZone(timeZone)
        sdf.timeZone = tz
        return sdf.format(date)
    }

    class ViewHolder(override val containerView: View, private val onClick : ((Attendance) -> Unit)) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * day arrives already formatted by the adapter, so this method only copies it into the
         * view.
         */
        fun bindData(repository: Attendance, context: Context, day: String) {
            // present selects both the label text and its colour together: correct_color for
            // Present, incorrect_color for Absent.
            if(repository.present){

                containerView.attendance_status_text.text= "Present"
                containerView.attendance_status_text.setTextColor(ContextCompat.getColor(context,R.color.correct_color)  )
            }else{
                containerView.attendance_status_text.text= "Absent"
                containerView.attendance_status_text.setTextColor(ContextCompat.getColor(context,R.color.incorrect_color)  )


            }
            containerView.date_text.text= day

            containerView.setOnClickListener { onClick(repository) }
        }
    }
}
