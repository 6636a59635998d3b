/*
 * Binds each requested meeting into a card showing the parent name, the student name and the
 * message. Both action buttons report to the shared listener with the row position and an action
 * code, and all handling of the action is left to that listener.
 */
package com.talnenia.connect.admin.views.parent.calls.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchParentRequestedMeetings
import com.talnenia.connect.admin.utility.DualEventListeners

class ParentCallRequestsAdapter(
    private val list: List<RespFetchParentRequestedMeetings>,
    private val eventListeners: DualEventListeners
) :
    RecyclerView.Adapter<ParentCallRequestsAdapter.CallViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_call_request,
            parent, false)
        return CallViewHolder(view)
    }

    override fun onBindViewHolder(holder: CallViewHolder, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class CallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The position passed in is captured by the click lambdas at bind time, so it stays the
         * same until this holder is bound again.
         */
        fun bindData(call: RespFetchParentRequestedMeetings, pos: Int) {
            itemView.apply {
                findViewById<TextView>(com.connect.talnenia.R.id.tvParentName).text = call.parentName
                findViewById<TextView>(com.connect.talnenia.R.id.tvRemarks).text = call.message
                findViewById<TextView>(com.connect.talnenia.R.id.tvStudent).text = call.studentName

                findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSchedule).setOnClickListener {
                    // Schedule reports code 1 and dismiss reports code 4; the listener tells the
                    // two buttons apart only by this code.
                    eventListeners.click(pos, 1)
                }
                findViewById<MaterialButton>(com.connect.talnenia.R.id.btnDismiss).setOnClickListener {
                    eventListeners.click(pos, 4)
                }
            }
        }
    }
}
