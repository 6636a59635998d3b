/*
 * Shows a list of batches, each as a card with the batch name, the organisation name and a radio
 * button. Which row is selected is kept only in each item's `isSelected` flag. A card tap sends
 * its position to `OrgBatchesActivity.eventListeners.click`. `changeSelection` moves the flag from
 * one index to another and redraws just those two rows.
 */
package com.talnenia.connect.views.selfonboarding.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.mcvContainer
import com.connect.talnenia.R.id.rbBatch
import com.connect.talnenia.R.id.tvBatch
import com.connect.talnenia.R.id.tvOrg
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.talnenia.connect.model.selfonboarding.BatchesItem
import com.talnenia.connect.views.selfonboarding.OrgBatchesActivity

/**
 * `list` is changed in place by `changeSelection`, so any other holder of this list sees the new
 * selection flags.
 */
class OrgBatchesAdapter(
    val context: Context,
    val list: List<BatchesItem>
) :
    RecyclerView.Adapter<OrgBatchesAdapter.ViewHolder>() {

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val batchTV: TextView = itemView.findViewById(tvBatch)
        val orgTV: TextView = itemView.findViewById(tvOrg)
        val containerMCV: MaterialCardView = itemView.findViewById(mcvContainer)
        val batchRB: MaterialRadioButton = itemView.findViewById(rbBatch)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.org_batches_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.batchTV.text = item.name
        holder.orgTV.text = item.orgName
        // The radio button takes no taps, so a tap on the row reaches the card's listener, and its
        // checked state only mirrors `isSelected`.
        holder.batchRB.isClickable = false
        // A null `isSelected` counts as unselected, both for the stroke colour here and for the
        // radio button below.
        holder.containerMCV.strokeColor =
            if (item.isSelected == true) Color.parseColor("#0088FF") else Color.parseColor("#DFDFDF")
        holder.batchRB.isChecked = item.isSelected ?: false

        holder.containerMCV.setOnClickListener {
            // Sends the position this row was bound at. The row is rebound, with a fresh listener,
            // whenever it is notified as changed.
            OrgBatchesActivity.eventListeners.click(position)
        }
    }


    /**
     * For example, prevPos 2 and currPos 5 clear item 2, set item 5 and rebind both rows. Equal
     * positions end selected. Both must be valid indices of `list`.
     */
    fun changeSelection(prevPos: Int, currPos: Int) {
        list[prevPos].isSelected = false
        list[currPos].isSelected = true
        notifyItemChanged(prevPos)
        notifyItemChanged(currPos)
    }
}
