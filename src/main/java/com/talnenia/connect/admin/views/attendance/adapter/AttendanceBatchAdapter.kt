/*
 * Shows a list of batches as rows, each with the batch name, a coloured initial chip and a student
 * count, and opens the attendance marking screen for a batch when its row or button is tapped.
 * onCreateViewHolder inflates the row layout with the adapter's context, and onBindViewHolder
 * takes the batch at the given position and passes it to bindData. bindData also uses the position
 * to pick one of four colour pairs.
 */
package com.talnenia.connect.admin.views.attendance.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.attendance.activity.AttendanceMarkActivity
import com.talnenia.connect.utils.TextUtils

class AttendanceBatchAdapter(
    private val batchList: List<RespBatchesInOrganisation.Batche>,
    private val context: Context
) : RecyclerView.Adapter<AttendanceBatchAdapter.BatchVH>() {

    inner class BatchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The four backgrounds line up by index with letterColors, so position % 4 always picks a
         * matching pair; for example, position 5 gives index 1, the blue background with text
         * colour "#1C3385".
         */
        private val bgColors = listOf(
            R.drawable.bg_batch_red, R.drawable.bg_batch_blue,
            R.drawable.bg_batch_green, R.drawable.bg_batch_yellow
        )
        private val letterColors = listOf(
            "#991938", "#1C3385", "#084307", "#875100"
        )

        fun bindData(batch: RespBatchesInOrganisation.Batche, position: Int) {
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatchTitle).text = batch.name
            // A null name becomes an empty string before the initial is taken.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatchLetter).text =
                TextUtils.getSingleInitial(batch.name.orEmpty())
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatchLetter)
                .setTextColor(Color.parseColor(letterColors[position % 4]))
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatchLetter)
                .background = itemView.resources.getDrawable(bgColors[position % 4])
            // The status label from the shared row layout is hidden on every bind in this list.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatchStatus).visibility = View.GONE
            // The users value is put straight into the text, so 12 shows as "12 Students".
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvBatchStudentCount).text = "${batch.users} Students"

            // The row and its button start the same activity with the same two extras, "batchID"
            // from _id and "batch_name", so either tap leads to the same screen.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, AttendanceMarkActivity::class.java)
                intent.putExtra("batchID",batch._id)
                intent.putExtra("batch_name",batch.name)
                itemView.context.startActivity(intent)
            }
            itemView.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnViewBatch).setOnClickListener {
                val intent = Intent(itemView.context, AttendanceMarkActivity::class.java)
                intent.putExtra("batchID",batch._id)
                intent.putExtra("batch_name",batch.name)
                itemView.context.startActivity(intent)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BatchVH {
        // The layout is inflated with the parent but not attached to it, as RecyclerView attaches
        // rows itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_batch, parent, false)
        return BatchVH(view)
    }

    override fun onBindViewHolder(
        holder: BatchVH, position: Int
    ) {
        val data = batchList[position]
        holder.bindData(data, position)
    }

    override fun getItemCount(): Int {
        return batchList.size
    }

}
