/*
 * Shows batch names as removable tags in a list. The adapter keeps a reference to the caller's
 * ArrayList rather than a copy, so tapping a tag's delete icon removes that batch from the
 * caller's list too and then redraws every row. `flag` decides which screen's static
 * `removeBatchInterface` gets the removed batch.
 */
package com.talnenia.connect.admin.views.content.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.content.activity.AddContentFolderActivity
import com.talnenia.connect.admin.views.content.activity.AddVideoClassActivity

class BatchTagAdapter(
    private val batches: ArrayList<BatchesItem>,
    private val context: Context,
    private val flag: Int
) : RecyclerView.Adapter<BatchTagAdapter.TagViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_course_tag, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val batch = batches[position]
        holder.bindData(batch)
    }

    override fun getItemCount(): Int {
        return batches.size
    }


    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener keeps the batch object, not its position. A later tap still removes
         * the right tag after earlier removals have shifted the positions.
         */
        fun bindData(batch: BatchesItem) {
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tv_course_title).text = batch.name
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.iv_delete).setOnClickListener {
                // ArrayList.remove(Object) drops the first element equal to `batch`. The list
                // shrinks before `notifyDataSetChanged`, so `getItemCount` returns the new size
                // when rows rebind.
                batches.remove(batch)
                notifyDataSetChanged()
                // flag picks the screen that is told about the removal: 0 = content folder, 1 = video class
                if (flag == 0) {
                    AddContentFolderActivity.removeBatchInterface.onRemove(batch)
                } else if (flag == 1) {
                    AddVideoClassActivity.removeBatchInterface.onRemove(batch)
                }
            }
        }
    }
}
