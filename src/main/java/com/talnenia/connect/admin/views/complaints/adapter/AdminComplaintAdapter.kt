/*
 * Binds each complaint to a row that shows the sender, or a fixed anonymous label, and the body.
 * Tapping the row's view link opens a ComplaintDetailDialog for that complaint. The list is kept
 * as given and never changed here, so the item count is just its size.
 */
package com.talnenia.connect.admin.views.complaints.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.complaint.RespOrgComplaints
import com.talnenia.connect.admin.views.complaints.fragment.ComplaintDetailDialog

class AdminComplaintAdapter(val context: Context, val list: List<RespOrgComplaints>) :
    RecyclerView.Adapter<AdminComplaintAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.complaint_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // anonymous is forced non-null, so a complaint whose flag is null throws while its row is
        // bound.
        if (list[position].anonymous!!) {
            holder.tvName.text = "Anonymous Student"
        } else {
            holder.tvName.text = list[position].name
        }
        holder.tvDetails.text = list[position].body
        holder.tvView.setOnClickListener {
            val dialog = ComplaintDetailDialog(context, list[position])
            // Showing the dialog needs context to be an AppCompatActivity, and any other Context
            // fails this cast when the link is tapped.
            dialog.show(
                (context as AppCompatActivity).supportFragmentManager,
                "Complaint details fragment"
            )
            dialog.isCancelable = true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvName: TextView = itemView.findViewById<TextView>(ViewIds.tvName)
        val tvDetails: TextView = itemView.findViewById<TextView>(ViewIds.tvDetails)
        val tvView: TextView = itemView.findViewById<TextView>(ViewIds.tvView)
    }

}
