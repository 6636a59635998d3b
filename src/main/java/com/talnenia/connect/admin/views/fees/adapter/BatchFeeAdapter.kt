/*
 * Renders a list of batches as cards for the fee screens, each with the batch name, an initial
 * badge and a status label, and opens BatchStudentsActivity for the tapped batch. The adapter
 * holds one BatchType for all rows, so every card gets the same status text and colour.
 * onCreateViewHolder inflates item_batch, and onBindViewHolder passes the batch and its position
 * to the holder's bindData, which fills every view and attaches the click.
 */
package com.talnenia.connect.admin.views.fees.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.BatchType
import com.talnenia.connect.admin.views.fees.activity.BatchStudentsActivity
import com.talnenia.connect.utils.TextUtils

/**
 * batchList is read by index in onBindViewHolder and its size is the item count, while type picks
 * the status shown on every row.
 */
class BatchFeeAdapter(
    private val batchList: List<RespBatchesInOrganisation.Batche>, private val type: BatchType
) : RecyclerView.Adapter<BatchFeeAdapter.BatchViewHolder>() {

    inner class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set to true for DELETED and false for REGISTERED, and any other BatchType leaves the
         * value it already had.
         */
        private var isDeleted = false

        /**
         * Indexed together with letterColors by position modulo 4, so a badge background and its
         * letter colour always come from the same slot.
         */
        private val bgColors = listOf(
            R.drawable.bg_batch_red,
            R.drawable.bg_batch_blue,
            R.drawable.bg_batch_green,
            R.drawable.bg_batch_yellow
        )

        private val letterColors = listOf(
            "#991938", "#1C3385", "#084307", "#875100"
        )

        @SuppressLint("SetTextI18n")
        fun bindData(batch: RespBatchesInOrganisation.Batche, position: Int) {
            itemView.findViewById<TextView>(ViewIds.tvBatchTitle).text = batch.name
            // A null name becomes an empty string before the initial is taken, while the title
            // above shows the raw name.
            itemView.findViewById<TextView>(ViewIds.tvBatchLetter).text =
                TextUtils.getSingleInitial(batch.name?:"")
            // The palette repeats every four rows: position 5 gives 5 % 4 = 1, the second entry of
            // both lists, and position 8 wraps back to the first.
            itemView.findViewById<TextView>(ViewIds.tvBatchLetter)
                .setTextColor(Color.parseColor(letterColors[position % 4]))
            itemView.findViewById<TextView>(ViewIds.tvBatchLetter).background =
                itemView.resources.getDrawable(bgColors[position % 4])
            // For types other than REGISTERED and DELETED, the status text and colour stay as the
            // layout or an earlier bind left them.
            when (type) {
                BatchType.REGISTERED -> {
                    itemView.findViewById<TextView>(ViewIds.tvBatchStatus)
                        .setTextColor(Color.parseColor("#27B171"))
                    itemView.findViewById<TextView>(ViewIds.tvBatchStatus).text =
                        itemView.resources.getString(R.string.active)
                    isDeleted = false
                }
                BatchType.DELETED -> {
                    itemView.findViewById<TextView>(ViewIds.tvBatchStatus)
                        .setTextColor(Color.parseColor("#DC644A"))
                    itemView.findViewById<TextView>(ViewIds.tvBatchStatus).text =
                        itemView.resources.getString(R.string.deleted)
                    isDeleted = true
                }
                else -> {}
            }
            // The count text is written, but the view is set to GONE on the next statement, so it
            // is not displayed.
            itemView.findViewById<TextView>(ViewIds.tvBatchStudentCount).text =
                "${batch.users} Students"

            itemView.findViewById<TextView>(ViewIds.tvBatchStudentCount).visibility = View.GONE

            // The click keeps this bind's batch, and BatchStudentsActivity receives its _id under
            // the key "batchID".
            itemView.findViewById<MaterialCardView>(ViewIds.cdBatchLayout).setOnClickListener {
                val intent = Intent(itemView.context, BatchStudentsActivity::class.java)
                intent.putExtra("batchID", batch._id)
                itemView.context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_batch, parent, false)
        return BatchViewHolder(view)
    }

    override fun getItemCount(): Int = batchList.size
    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        holder.bindData(batchList[position], position)
    }
}
