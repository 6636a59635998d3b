/*
 * Shows attendance already recorded for a batch, using the same student row layout as the marking
 * list but with the checkbox hidden and a status button shown instead. Each bind styles the button
 * as present or absent, setting its text, icon tint, text colour and ripple. Tapping the button
 * opens a popup menu. Choosing present or absent there sends onUpdate through
 * AttendanceMarkActivity.attendanceMarkInterface. The adapter holds no state besides its list, and
 * a menu choice does not restyle the row itself.
 */
package com.talnenia.connect.admin.views.attendance.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.model.attendance.RespFetchBatchAttendance
import com.talnenia.connect.admin.views.attendance.activity.AttendanceMarkActivity
import com.talnenia.connect.utils.TextUtils

class AttendanceUpdateAdapter(
    private val userList: List<RespFetchBatchAttendance.UserDetail>,
    private val context: Context
) : RecyclerView.Adapter<AttendanceUpdateAdapter.StudentVH>() {

    inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg
        )
        private val letterColors = listOf(
            "#991938", "#1C3385","#084307", "#875100"
        )

        /**
         * The user may be null; a null user shows an empty title and initials built from an empty
         * string.
         */
        fun bindData(user: RespFetchBatchAttendance.UserDetail?, position: Int) {
            // The title and initials are both built from the student's name.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentTitle).text = user?.name

            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter)
                .setTextColor(Color.parseColor(letterColors[position % 4]))
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter)
                .background = itemView.resources.getDrawable(bgColors[position % 4])
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter)
                .text = TextUtils.getInitials(user?.name.orEmpty())

            // A missing present value is treated as present, so a row with null present shows the
            // Present style.
            val isPresent = user?.present?:true
            // The checkbox is hidden and the button shown on every bind, because the shared layout
            // is also used for marking.
            itemView.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.cbMarkAttendance).visibility = View.GONE
            itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus).visibility = View.VISIBLE

            // Both branches set the same four properties, so a recycled row coming from the other
            // state keeps none of its old styling.
            if (isPresent) {
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .text = itemView.resources.getString(R.string.present)
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .setIconTintResource(R.color.progress_color)
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .setTextColor(itemView.resources.getColor(R.color.progress_color))
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .setRippleColorResource(R.color.admin_light_green)

            } else{
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .text = itemView.resources.getString(R.string.absent)
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .setIconTintResource(R.color.admin_red_color)
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .setTextColor(itemView.resources.getColor(R.color.admin_red_color))
                itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                    .setRippleColorResource(R.color.admin_light_red)
            }
            // The arguments are passed as _id and then userId, and reach onUpdate in that order.
            // The !! operators throw a NullPointerException on tap if user, _id or userId is null.
            itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAttStatus)
                .setOnClickListener {
                    showPopupMenu(
                        user?._id!!,
                        user?.userId!!,
                        it
                    )
                }

        }

        private fun showPopupMenu(
            userId:String,
            name:String,
            view:View
        ) {
            // The menu is built with the adapter's context and anchored to the tapped status
            // button.
            val popup = PopupMenu(context, view)
            popup.inflate(R.menu.menu_attendance_update)
            // Returning true marks a click on either known item as handled. Any other item id
            // returns false and sends nothing.
            popup.setOnMenuItemClickListener { item ->
                when (item?.itemId) {
                    R.id.item_present -> {
                        // The third argument is the new present value: true here and false for the
                        // absent item.
                        AttendanceMarkActivity.attendanceMarkInterface.onUpdate(userId,name,true)
                    }
                    R.id.item_absent -> {
                        AttendanceMarkActivity.attendanceMarkInterface.onUpdate(userId,name,false)
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }
            popup.show()
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AttendanceUpdateAdapter.StudentVH {
        // The layout is inflated without attaching it to the parent, leaving that to RecyclerView.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_student_attendance, parent, false)
        return StudentVH(view)
    }

    override fun onBindViewHolder(
        holder: AttendanceUpdateAdapter.StudentVH,
        position: Int
    ) {
        holder.bindData(userList[position],position)
    }

    override fun getItemCount(): Int {
        return userList.size
    }
}
