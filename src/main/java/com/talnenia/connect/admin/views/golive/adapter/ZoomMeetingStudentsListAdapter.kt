/*
 * Lists meeting attendees, each shown with a colored initials badge. The badge color is picked by
 * row position and cycles through four background and text color pairs. The view-student button is
 * hidden on every row.
 */
package com.talnenia.connect.admin.views.golive.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.zoom.RespStudentsAttendanceList
import com.talnenia.connect.utils.TextUtils

class ZoomMeetingStudentsListAdapter(val context: Context, val list: List<RespStudentsAttendanceList>) :
    RecyclerView.Adapter<ZoomMeetingStudentsListAdapter.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStudentTitle = itemView.findViewById<TextView>(ViewIds.tvStudentTitle)
        val tvStudentLetter = itemView.findViewById<TextView>(ViewIds.tvStudentLetter)
        val btnViewStudent = itemView.findViewById<MaterialButton>(ViewIds.btnViewStudent)
    }

    /**
     * Paired by index with letterColors. Both lists must keep four entries because position % 4
     * indexes into both; for example, position 5 gives index 1, a blue circle with text "#1C3385".
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg, R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg
    )
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_student, parent, false);
        return VieHolder(view);
    }

    override fun getItemCount(): Int {
        return list.size;
    }

    override fun onBindViewHolder(holder: VieHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.tvStudentTitle.text = list[position].userName
        holder.tvStudentLetter.setTextColor(Color.parseColor(letterColors[position % 4]))
        holder.tvStudentLetter.background =
            context.resources.getDrawable(bgColors[position % 4])
        // A null userName is replaced with an empty string before initials are taken.
        holder.tvStudentLetter.text =
            TextUtils.getInitials(list[position].userName ?: "")
        // INVISIBLE hides the button but keeps its layout space, unlike GONE.
        holder.btnViewStudent.visibility=View.INVISIBLE
    }
}
