/*
 * Lists students with a Resume button on each row and gives every row a letter badge whose
 * drawable and text color cycle through four pairs by position. The caller supplies an
 * EventListeners that receives the tapped row's position.
 */
package com.talnenia.connect.admin.views.quiz.adapter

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
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.quizrevamp.model.manage.DataItem
import com.talnenia.connect.utils.TextUtils

class ResumeAttemptsAdapter(
    val context: Context,
    val list: List<DataItem>?,
    val mListener: EventListeners
) :
    RecyclerView.Adapter<ResumeAttemptsAdapter.VieHolder>() {
    /**
     * Background drawables indexed in step with letterColors; both lists hold four entries, which
     * the modulo in onBindViewHolder relies on.
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )

    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStudentLetter = itemView.findViewById<TextView>(ViewIds.tvStudentLetter)
        val tvStudentTitle = itemView.findViewById<TextView>(ViewIds.tvStudentTitle)
        val btnViewStudent = itemView.findViewById<MaterialButton>(ViewIds.btnViewStudent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_student, parent, false)
        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        // The list must be non-null here; the !! throws if the adapter was built with null.
        return list!!.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        // Every row's button reads Resume, whatever the item holds.
        holder.btnViewStudent.text = "Resume"
        holder.tvStudentTitle.text = list!![position].userName

        var colorPosition = position
        // Wraps the position into 0..3: position 6 gives 2, which picks the third drawable and the
        // third hex color.
        colorPosition %= 4

        holder.tvStudentLetter.setTextColor(Color.parseColor(letterColors[colorPosition]))
        holder.tvStudentLetter.background =
            context.resources.getDrawable(bgColors[colorPosition])
        // With a null userName the letter text is cleared, so a recycled holder shows no earlier
        // letter.
        if (list[position].userName != null) {
            holder.tvStudentLetter.text = TextUtils.getSingleInitial(list[position].userName ?: "")
        } else {
            holder.tvStudentLetter.text = ""
        }

        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.btnViewStudent.setOnClickListener {
            mListener.click(position)
        }
    }
}
