/*
 * Shows the students of a batch in a RecyclerView, one row per user with the name, an initials
 * badge and a view button. onCreateViewHolder inflates item_student, and onBindViewHolder passes
 * the list item and its row position to StudentVH.bindData, which colours the badge and wires the
 * button. The type given to the constructor picks where the button leads: "batch" opens the
 * student profile with several extras, "fees" opens the installment screen, and any other value
 * leaves the click doing nothing.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.utils.TextUtils

class StudentsAdapter(
    private val studentsList: List<RespStudentsInBatch.User>,
    private val context: Context,
    val batchId: String,
    val type: String,
    val userRole:Int
) : RecyclerView.Adapter<StudentsAdapter.StudentVH>() {

    inner class StudentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The two colour lists pair up by index, so a badge background always comes with its
         * matching letter colour. Both are picked with position % 4, which makes the colours
         * repeat every four rows.
         */
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
        )

        private val letterColors = listOf(
            "#991938", "#1C3385", "#084307", "#875100"
        )

        /**
         * The colour depends on the row position and not on the student, so a student's badge can
         * change colour when the list order changes. For example, row 6 gives 6 % 4 = 2, which
         * selects the third drawable and the third letter colour.
         */
        fun bindData(user: RespStudentsInBatch.User, position: Int) {
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentTitle).text = user.users?.name

            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter)
                .setTextColor(Color.parseColor(letterColors[position % 4]))
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter).background =
                itemView.resources.getDrawable(bgColors[position % 4])

            // A null name falls back to an empty string before the initials are built.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentLetter).text =
                TextUtils.getInitials(user.users?.name ?: "")

            // The listener is set again on every bind, so a recycled holder opens the student that
            // is bound to it now.
            itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnViewStudent).setOnClickListener {
                if (type == "batch") {
                    val intent = Intent(itemView.context, BatchStudentProfileActivity::class.java)
                    intent.putExtra("student_id", user.users?._id)
                    intent.putExtra("student_name", user.users?.name)
                    intent.putExtra("student_phone", user.users?.phone)
                    intent.putExtra("user_role", userRole)
                    intent.putExtra("batchID", batchId)
                    intent.putExtra("user", user)
                    itemView.context.startActivity(intent)
                }else if(type=="fees"){
                    val intent = Intent(itemView.context, InstallmentActivity::class.java)
                    intent.putExtra("student_id", user.users?._id)
                    intent.putExtra("batchID", batchId)
                    itemView.context.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentVH {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_student, parent, false)
        return StudentVH(view)
    }

    override fun onBindViewHolder(holder: StudentVH, position: Int) {
        // The list is indexed directly by position, which stays in range because getItemCount
        // reports the same list's size.
        holder.bindData(studentsList[position], position)
    }

    override fun getItemCount(): Int {
        return studentsList.size
    }
}
