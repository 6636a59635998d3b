/*
 * Fills item_batch rows from a list of batches, each with a coloured initial letter, a status
 * label chosen by the adapter's BatchType, and a hidden student count. Colours cycle through four
 * matched background and letter pairs by list position. Both the row and its button open
 * BatchManageActivity with the same three extras: the batch ID, the batch itself and whether it is
 * deleted.
 */
package com.talnenia.connect.admin.views.batch.adapter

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
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.BatchType
import com.talnenia.connect.admin.views.batch.activity.BatchManageActivity
import com.talnenia.connect.utils.TextUtils

/**
 * type is fixed for the whole adapter, so every row gets the same status label and deleted flag.
 */
class BatchAdapter(private val batchList: List<RespBatchesInOrganisation.Batche>, private val type: BatchType) :
    RecyclerView.Adapter<BatchAdapter.BatchViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_batch, parent, false)
        return BatchViewHolder(view)
    }

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val batch = batchList[position]
        holder.bindData(batch, position)
    }

    override fun getItemCount(): Int = batchList.size


    inner class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set in bindData from type and read when a click fires. For types other than REGISTERED
         * and DELETED it keeps its current value, which is false on a fresh holder.
         */
        private var isDeleted = false
        /**
         * bgColors and letterColors are paired by index and both have four entries, so position %
         * 4 selects a matching pair.
         */
        private val bgColors = listOf(
            R.drawable.bg_batch_red,
            R.drawable.bg_batch_blue,
            R.drawable.bg_batch_green,
            R.drawable.bg_batch_yellow
        )
        private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

        fun bindData(batch: RespBatchesInOrganisation.Batche, position: Int) {

            itemView.findViewById<TextView>(ViewIds.tvBatchTitle).text = batch.name
            itemView.findViewById<TextView>(ViewIds.tvBatchLetter).apply {
                // A null name becomes an empty string before its initial is taken.
                text = TextUtils.getSingleInitial(batch.name ?: "")
                // Position 5 gives 5 % 4 = 1, the second pair: the blue drawable with letter
                // colour "#1C3385".
                setTextColor(Color.parseColor(letterColors[position % 4]))
                background = resources.getDrawable(bgColors[position % 4])
            }

            // The else branch leaves the status view and isDeleted untouched.
            when(type) {
                BatchType.REGISTERED -> {
                    itemView.findViewById<TextView>(ViewIds.tvBatchStatus) .apply {
                        setTextColor(Color.parseColor("#27B171"))
                        text = resources.getString(R.string.active)
                    }
                    isDeleted = false
                }
                BatchType.DELETED -> {
                    itemView.findViewById<TextView>(ViewIds.tvBatchStatus) .apply {
                        setTextColor(Color.parseColor("#DC644A"))
                        text = resources.getString(R.string.deleted)
                    }
                    isDeleted = true
                }
                else -> {}
            }
            // The student count is hidden on every row.
            itemView.findViewById<TextView>(ViewIds.tvBatchStudentCount).visibility = View.GONE
            itemView.setOnClickListener {
                // The listener captures this bind's batch; rebinding a recycled holder replaces
                // the listener.
                val intent = Intent(itemView.context, BatchManageActivity::class.java)
                intent.putExtra("batchID", batch._id)
                // Passing the batch object as an extra compiles only because Batche is
                // Serializable or Parcelable.
                intent.putExtra("current_batch", batch)
                intent.putExtra("is_deleted", isDeleted)
                itemView.context.startActivity(intent)
            }

            // The button repeats the row click exactly, so changes to the extras must be made in
            // both places.
            itemView.findViewById<MaterialButton>(ViewIds.btnViewBatch).setOnClickListener {
                val intent = Intent(itemView.context, BatchManageActivity::class.java)
                intent.putExtra("batchID", batch._id)
                intent.putExtra("current_batch", batch)
                intent.putExtra("is_deleted", isDeleted)
                itemView.context.startActivity(intent)
            }
        }
    }

}
