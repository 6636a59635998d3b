/*
 * Binds each tutor's name and batch into a row with three buttons. Each button reports the row's
 * position together with a fixed flag to one DualEventListeners. The listener tells the buttons
 * apart only by that flag, so the numbers here must match the ones the screen checks.
 */
package com.talnenia.parentmodule.ui.tutor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails

/** Tutors the parent can contact: flag 1 requests a call, 2 opens the dialer, 3 WhatsApp. */
class ParentCallTutorAdapter(
    private val tutorList: List<AdminFacultyDetails>,
    private val listener: DualEventListeners
) : RecyclerView.Adapter<ParentCallTutorAdapter.TutorVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TutorVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_tutor, parent, false))

    /**
     * The position is handed to bindData so that each button can report it.
     */
    override fun onBindViewHolder(holder: TutorVH, position: Int) = holder.bindData(tutorList[position], position)

    override fun getItemCount(): Int = tutorList.size

    inner class TutorVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * All three listeners are set again on every bind, so a recycled row reports the position
         * it shows now.
         */
        fun bindData(tutor: AdminFacultyDetails, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvTutorName).text = tutor.name
            itemView.findViewById<TextView>(R.id.tvBatch).text = tutor.batchName
            itemView.findViewById<View>(R.id.btnRequestCall).setOnClickListener { listener.click(pos, 1) }
            itemView.findViewById<View>(R.id.ibPhone).setOnClickListener { listener.click(pos, 2) }
            itemView.findViewById<View>(R.id.ibWhatsapp).setOnClickListener { listener.click(pos, 3) }
        }
    }
}
