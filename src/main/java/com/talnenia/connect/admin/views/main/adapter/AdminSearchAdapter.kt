/*
 * Shows one row per student search result from a list fixed at construction. onCreateViewHolder
 * inflates the row layout, and VieHolder looks up its four text views once per inflated row.
 * onBindViewHolder then fills the name, batch and an active or inactive status from the item at
 * that position. Tapping the view label opens BatchStudentProfileActivity from the adapter's
 * context, passing the student's id, name and phone and the batch id as extras.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.search.RespStudentDetailByPh
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity

class AdminSearchAdapter(val context: Context, val list: List<RespStudentDetailByPh>) :
    RecyclerView.Adapter<AdminSearchAdapter.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.admin_search_adapter_layout, parent, false)
        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        holder.tvName.text = list[position].user!!.name

        // Status depends only on deletedAt: a null value reads as ACTIVE, and any set value reads
        // as INACTIVE.
        if(list[position].user!!.deletedAt == null)
            holder.tvStatus.text = "Status : ACTIVE"
        else
            holder.tvStatus.text = "Status : INACTIVE"
        holder.tvBatch.text = list[position].batch!!.name
        // The click lambda captures the position at bind time, so it reads whatever item sat at
        // that index when the row was bound. Every item must have a non-null user and batch, as
        // the !! calls require.
        holder.tvView.setOnClickListener {
            val intent = Intent(context, BatchStudentProfileActivity::class.java)
            intent.putExtra("student_id", list[position].user!!._id )
            intent.putExtra("student_name", list[position].user!!.name)
            intent.putExtra("student_phone", list[position].user!!.phone)
            intent.putExtra("batchID", list[position].batch!!._id)
            context.startActivity(intent)
        }
    }

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvName)
        val tvBatch = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatch)
        val tvStatus = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStatus)
        val tvView = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvView)
    }
}
