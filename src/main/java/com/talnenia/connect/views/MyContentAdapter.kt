/*
 * Shows each RespBatchWiseContent as a card row with its name and a short summary of how many
 * files and subfolders it holds. onCreateViewHolder inflates the row layout, and VieHolder looks
 * up the child views once per row. onBindViewHolder fills those views for a position, hides the
 * download icon, and reports taps on the card to the listener as an index into list.
 */
package com.talnenia.connect.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.content.RespBatchWiseContent
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ViewUtils

class MyContentAdapter(
    val context: Context,
    val list: List<RespBatchWiseContent>,
    private val mListner: ChapterSelectListner
) : RecyclerView.Adapter<MyContentAdapter.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        return VieHolder(LayoutInflater.from(context).inflate(R.layout.mycontent_adapter,parent,false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        holder.contentName.text = list[position].name

        holder.contentDownload.visibility = View.GONE
        holder.cdMainLay.setOnClickListener{
            // The listener receives the position captured when this row was bound.
            mListner.click(position)
        }
        //decide subfolder text
        val files: Int = list[position].files ?: 0
        val fold: Int = list[position].subFolder ?: 0
        var sequence: String = ""
        if(fold>0 && files>0) {
            sequence  = "${files} files, ${fold} subfolders"
        }
        else if(fold>0 && files==0) {
            sequence  = "$fold subfolders"
        }
        else if(fold==0 && files>0) {
            sequence  = "$files files"
        }
        // An empty summary hides compDesc rather than showing a blank line, because recycled rows
        // may still show text from an earlier item.
        if(sequence.isNotBlank()){
            holder.compDesc.text = sequence
            ViewUtils.show(holder.compDesc)
        }
        else{
            ViewUtils.hide(holder.compDesc)
        }
        holder.contentDownload.setOnClickListener {

        }
    }


    /**
     * Holds references to the row's child views so binding does not search the layout again.
     */
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val contentImage = itemView.findViewById<ImageView>(ViewIds.imgContent)
        val contentName = itemView.findViewById<TextView>(ViewIds.componentName)
        val contentDownload = itemView.findViewById<ImageView>(ViewIds.tvDetails)
        val cdMainLay = itemView.findViewById<CardView>(ViewIds.cdMainLay)
        val compDesc = itemView.findViewById<TextView>(ViewIds.compDesc)
    }

}
