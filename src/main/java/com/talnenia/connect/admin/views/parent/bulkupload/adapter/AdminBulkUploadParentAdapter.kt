/*
 * Renders each batch as a row with its name, a student count and three clickable views, and turns
 * every tap into a call on the shared DualEventListeners with the row position and an action code.
 * The code is 1 for btnDownload, 2 for btnUpload and 3 for ivAdd. The receiver must map those
 * numbers back to actions and look the position up in the same list this adapter holds. The list
 * is read as given and nothing here changes it.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnDownload
import com.connect.talnenia.R.id.btnUpload
import com.connect.talnenia.R.id.ivAdd
import com.connect.talnenia.R.id.tvBatchName
import com.connect.talnenia.R.id.tvNumStudents
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation.Batche
import com.talnenia.connect.admin.utility.DualEventListeners

class AdminBulkUploadParentAdapter(
    private val list: List<Batche>,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<AdminBulkUploadParentAdapter.BatchVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchVH {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_admin_bulk_upload_parent, parent, false)
        return BatchVH(view)
    }

    override fun onBindViewHolder(holder: BatchVH, pos: Int) {
        // The position passed on is the one at bind time, and the click listeners below capture
        // it.
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount() = list.size

    inner class BatchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(batch: Batche, pos: Int) {
            with(itemView) {
                findViewById<TextView>(tvBatchName).text = batch.name
                findViewById<TextView>(tvNumStudents).text =
                    "Number of students: ${batch.users ?: 0}"
                findViewById<MaterialButton>(btnDownload).setOnClickListener {
                    eventListeners.click(pos, 1)
                }
                findViewById<MaterialButton>(btnUpload).setOnClickListener {
                    eventListeners.click(pos, 2)
                }

                findViewById<ImageView>(ivAdd).setOnClickListener {
                    eventListeners.click(pos, 3)
                }
            }
        }
    }

}
