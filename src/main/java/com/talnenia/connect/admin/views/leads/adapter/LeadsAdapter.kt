/*
 * Shows leads as RecyclerView rows built from the item_student layout. onBindViewHolder passes
 * each list entry and its position to LeadsVH.bindData. bindData fills the name and an initials
 * badge whose colours rotate with the position. It also sets a coloured status label chosen by the
 * lead type and wires a button that opens LeadDetailsActivity. The adapter only reads the list it
 * is given and keeps no other state.
 */
package com.talnenia.connect.admin.views.leads.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.admin.views.leads.activity.LeadDetailsActivity
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.ViewUtils

class LeadsAdapter(private val mContext: Context, private val leadsList: List<RespFetchLeads>) :
    RecyclerView.Adapter<LeadsAdapter.LeadsVH>() {

    inner class LeadsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bgColors and letterColors are parallel lists: the same index picks a badge background
         * and its matching letter colour, so both must keep four entries to match position % 4.
         */
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
        )
        private val letterColors = listOf(
            "#991938",
            "#1C3385",
            "#084307",
            "#875100"
        )
        /**
         * Indexed by lead type: 0 for ClaimedLead, 1 for PotentialLead, 2 for LostLead.
         */
        private val statusColors = listOf(
            "#27B171",
            "#E4A84B",
            "#DC644A",
        )

        fun bindData(lead: RespFetchLeads, position: Int) {
            itemView.findViewById<TextView>(ViewIds.tvStudentTitle).text = lead.name
            val tvStudentLetter = itemView.findViewById<TextView>(ViewIds.tvStudentLetter)
            // Colours cycle every four rows, e.g. position 5 gives index 1, so the blue background
            // with letter colour #1C3385.
            tvStudentLetter.setTextColor(Color.parseColor(letterColors[position % 4]))
            tvStudentLetter.background =
                itemView.resources.getDrawable(bgColors[position % 4])
            // A null name is passed on as an empty string, so getInitials never receives null.
            tvStudentLetter.text = TextUtils.getInitials(lead.name ?: "")

            val tvViewCount = itemView.findViewById<TextView>(ViewIds.tvViewCount)
            // Rows are recycled and the else branch hides this view, so it must be shown again
            // before each bind.
            ViewUtils.show(tvViewCount)
            // Only these exact type keys get a label; any other value, including null, hides the
            // label.
            when (lead.leadType) {
                "ClaimedLead" -> {
                    tvViewCount.text = "Claimed Lead"
                    tvViewCount.setTextColor(Color.parseColor(statusColors[0]))
                }
                "PotentialLead" -> {
                    tvViewCount.text = "Potential Lead"
                    tvViewCount.setTextColor(Color.parseColor(statusColors[1]))
                }
                "LostLead" -> {
                    tvViewCount.text = "Lost Lead"
                    tvViewCount.setTextColor(Color.parseColor(statusColors[2]))
                }
                else -> ViewUtils.hide(tvViewCount)
            }

            itemView.findViewById<MaterialButton>(ViewIds.btnViewStudent).setOnClickListener {
                val intent = Intent(mContext, LeadDetailsActivity::class.java)
                // Both extras are captured at bind time; the lead goes in whole, so RespFetchLeads
                // must be a type putExtra accepts.
                intent.putExtra("lead", lead)
                intent.putExtra("Position", position)
                mContext.startActivity(intent)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeadsVH {
        return LeadsVH(
            LayoutInflater.from(mContext).inflate(R.layout.item_student, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LeadsVH, position: Int) {
        holder.bindData(leadsList[position], position)
    }

    override fun getItemCount(): Int {
        return leadsList.size
    }
}
