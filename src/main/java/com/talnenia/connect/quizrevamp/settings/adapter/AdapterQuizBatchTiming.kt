/*
 * Shows a quiz's batch-timing groups as rows backed by two parallel lists, batches and timings.
 * The lists keep the same size and indexes because addRow, remove and refreshUi change both
 * together. The adapter holds only a display copy: the screen drives it through showTags,
 * showStartTiming, addNewItems, remove and refreshUi, and each tap goes back to the listener with
 * the row and a flag. A new row has no batches and no timing, so it shows the placeholder texts.
 */
package com.talnenia.connect.quizrevamp.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.quizrevamp.model.create.Timing
import com.talnenia.connect.quizrevamp.utils.BatchSettingsListener

/**
 * One row per group of batches that take the quiz at the same time: its batches (tap one to remove it), the picker of
 * batches, start and end, and a remove button. The screen keeps the groups; each action goes to the listener with the
 * row (flag 1 pick batches, 2 remove a batch, 3 start, 4 end, 5 remove the row).
 */
class AdapterQuizBatchTiming(
    val context: Context,
    count: Int,
    val mListener: BatchSettingsListener
) : RecyclerView.Adapter<AdapterQuizBatchTiming.ViewHolder>() {
    /**
     * One list of batches per row; its size is the item count.
     */
    private val batches = ArrayList<List<BatchesItem>>()
    /**
     * Null means no time picked yet for that row.
     */
    private val timings = ArrayList<Timing?>()

    init {
        // count rows, all empty; a count of 0 leaves the list empty until addNewItems.
        repeat(count) { addRow() }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llBatchTags: LinearLayout = itemView.findViewById(R.id.llBatchTags)
        val tvSelectBatches: TextView = itemView.findViewById(R.id.tvSelectBatches)
        val tvRowStartDate: TextView = itemView.findViewById(R.id.tvRowStartDate)
        val tvRowEndDate: TextView = itemView.findViewById(R.id.tvRowEndDate)
        val btRemoveTiming: TextView = itemView.findViewById(R.id.btRemoveTiming)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_quiz_batch_timing, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the tags bound to an earlier row are cleared before this row's are
        // added.
        holder.llBatchTags.removeAllViews()
        batches[position].forEachIndexed { child, batch ->
            holder.llBatchTags.addView(TextView(context).apply {
                text = "${batch.name}  ✕"
                // child is the batch's index within the row, fixed at bind time; the row index is
                // read at tap time.
                setOnClickListener { mListener.click(holder.adapterPosition, child, 2) }
            })
        }
        // The start and end fall back to the placeholder strings while the timing or that end is
        // null.
        holder.tvRowStartDate.text = timings[position]?.start_time?.displayTime ?: context.getString(R.string.quizrevamp_start_time)
        holder.tvRowEndDate.text = timings[position]?.end_time?.displayTime ?: context.getString(R.string.quizrevamp_end_time)
        // A single row cannot be removed: the button shows only with two or more rows.
        holder.btRemoveTiming.visibility = if (itemCount > 1) View.VISIBLE else View.GONE
        holder.tvSelectBatches.setOnClickListener { mListener.click(holder.adapterPosition, -1, 1) }
        holder.tvRowStartDate.setOnClickListener { mListener.click(holder.adapterPosition, -1, 3) }
        holder.tvRowEndDate.setOnClickListener { mListener.click(holder.adapterPosition, -1, 4) }
        holder.btRemoveTiming.setOnClickListener { mListener.click(holder.adapterPosition, -1, 5) }
    }

    override fun getItemCount() = batches.size

    private fun addRow() {
        batches.add(emptyList())
        timings.add(null)
    }

    fun showTags(position: Int, list: List<BatchesItem>) {
        // Copied, so later changes to the caller's list do not reach the row.
        batches[position] = ArrayList(list)
        notifyItemChanged(position)
    }

    fun showStartTiming(timing: Timing, position: Int) {
        timings[position] = timing
        notifyItemChanged(position)
    }

    /**
     * Same as showStartTiming: one Timing object holds both ends, so whichever end was picked, it
     * replaces the row's whole timing.
     */
    fun showEndTiming(timing: Timing, position: Int) = showStartTiming(timing, position)

    fun addNewItems() {
        addRow()
        notifyItemInserted(batches.size - 1)
        // Going from one row to two, row 0 must rebind so its remove button appears.
        if (batches.size == 2) notifyItemChanged(0)
    }

    fun remove(position: Int) {
        batches.removeAt(position)
        timings.removeAt(position)
        // A full refresh, because each row's remove button depends on the count; going from 2 rows
        // to 1, for example, hides the remaining button.
        notifyDataSetChanged()
    }

    /** Starts again with one empty row, as the screen does when its groups are cleared. */
    fun refreshUi() {
        batches.clear()
        timings.clear()
        addRow()
        notifyDataSetChanged()
    }
}
