/*
 * Binds a fixed list of batch responses to rows inflated from batches_adapter, one row per
 * element. Each row shows the name of the element's nested batches object.
 */
package com.talnenia.connect.views.batch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.model.batch.RespUserBatches

class BatchesAdapter(val context: Context, val list: List<RespUserBatches>): RecyclerView.Adapter<BatchesAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.batches_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every element must carry a non-null batches object or binding throws; the list never
        // changes after construction, so the row count stays list.size.
        holder.batchName.text = list[position].batches!!.name
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val batchName: BoldTextView = itemView.findViewById(ViewIds.batchName)
    }
}
