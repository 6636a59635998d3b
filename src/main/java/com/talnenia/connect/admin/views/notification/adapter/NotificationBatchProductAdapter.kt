/*
 * Lists products as checkboxes for choosing notification targets. Each row shows the product name
 * and ticks the box when isMarked is true. The adapter never writes isMarked itself: user changes
 * go to the DualEventListeners it was given, so the model changes only if that listener changes
 * it.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.model.notification.ProductModel
import com.talnenia.connect.admin.utility.DualEventListeners
import androidx.recyclerview.widget.RecyclerView

class NotificationBatchProductAdapter(
    private val list: List<ProductModel>,
    private val dualEventListeners: DualEventListeners
) :
    RecyclerView.Adapter<NotificationBatchProductAdapter.BatchVH>() {
    inner class BatchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(batch: ProductModel, pos: Int) {
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).text = batch.name
            // The listener is cleared first because a recycled view still holds the listener from
            // its previous row. Without this, setting isChecked below would report that change for
            // the old position.
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).setOnCheckedChangeListener(null)
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).isChecked =
                batch.isMarked == true
            // A tick is reported through onEventOne and an untick through onEventTwo, along with the
            // position captured at bind.
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).setOnCheckedChangeListener { _, b ->
                if (b) dualEventListeners.onEventOne(pos, itemView) else dualEventListeners.onEventTwo(pos, itemView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_batches_courses, parent, false)
        return BatchVH(view)
    }

    override fun onBindViewHolder(holder: BatchVH, position: Int) {
        // The adapter position is handed over so the checkbox listener can report which row
        // changed.
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
