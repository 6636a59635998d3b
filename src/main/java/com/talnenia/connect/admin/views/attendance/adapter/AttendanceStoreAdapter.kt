/*
 * Lists the students of one batch, each with a checkbox, for taking new attendance. Each tick or
 * untick is sent at once through AttendanceMarkActivity.attendanceMarkInterface as a UserDetail
 * whose present value is the box state. The check state is kept in the adapter rather than in the
 * recycled views: a per-position map overrides a shared select-all flag. selectAll and deselectAll
 * reset both and rebind every row. batchId is kept as a public property but is not read in this
 * file.
 */
package com.talnenia.connect.admin.views.attendance.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.model.attendance.ReqStoreBatchAttendance
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.attendance.activity.AttendanceMarkActivity
import com.talnenia.connect.utils.TextUtils

class AttendanceStoreAdapter(
    private val studentsList: List<RespStudentsInBatch.User>,
    private val context: Context,
    val batchId: String
) : RecyclerView.Adapter<AttendanceStoreAdapter.StudentVH>() {

    /**
     * This is the fallback state for any row with no entry in checkedStates; it starts false, so
     * every box starts unchecked.
     */
    private var isSelectedAll = false

    /** Each row's own check state by position, set when the user taps a box. */
    private val checkedStates = mutableMapOf<Int, Boolean>()

    inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // These drawables pair by index with letterColors, so position % 4 selects a matching
        // background and text colour.
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg, R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg
        )
        private val letterColors = listOf(
            "#991938", "#1C3385", "#084307", "#875100"
        )

        fun bindData(user: RespStudentsInBatch.User, position: Int) {
            // The name comes from the nested users object; if users is null, the title is empty
            // and the initials are built from an empty string.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentTitle).text = user.users?.name
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter)
                .setTextColor(Color.parseColor(letterColors[position % 4]))
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter)
                .background = itemView.resources.getDrawable(bgColors[position % 4])
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter).text =
                TextUtils.getInitials(user.users?.name.orEmpty())

            // Every bind sets the box to the row's own state, or to the shared flag if the row has
            // none. selectAll and deselectAll clear the row states, so they reach each row.
            // The previous row's listener is removed first, so resetting a recycled box does not mark that student.
            itemView.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.cbMarkAttendance).setOnCheckedChangeListener(null)
            itemView.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.cbMarkAttendance).isChecked = checkedStates[position] ?: isSelectedAll

            // The listener records the new state before reporting it, so the box shows the same
            // state when the row is scrolled away and bound again.
            itemView.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.cbMarkAttendance)
                .setOnCheckedChangeListener { compoundButton, isChecked ->
                    checkedStates[position] = isChecked
                    // The checked argument and present always carry the same value.
                    AttendanceMarkActivity.attendanceMarkInterface
                        .onChecked(
                            user = ReqStoreBatchAttendance.UserDetail(
                                name = user.users?.name,
                                present = isChecked,
                                userId=user.users?._id
                            ),
                            checked = isChecked
                        )

                }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AttendanceStoreAdapter.StudentVH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_student_attendance, parent, false)
        return StudentVH(view)
    }

    override fun onBindViewHolder(
        holder: AttendanceStoreAdapter.StudentVH,
        position: Int
    ) {
        holder.bindData(studentsList[position], position)
    }

    override fun getItemCount(): Int {
        return studentsList.size
    }

    /**
     * Clearing the map makes every row fall back to the flag, and the full rebind applies it.
     * During the rebind the listener is detached while the box is set, so no onChecked calls are
     * made for these changes.
     */
    fun selectAll() {
        isSelectedAll = true
        checkedStates.clear()
        notifyDataSetChanged()
    }

    /**
     * This mirrors selectAll: every row falls back to unchecked, and no onChecked calls are sent
     * for the rebound boxes.
     */
    fun deselectAll() {
        isSelectedAll = false
        checkedStates.clear()
        notifyDataSetChanged()
    }
}
