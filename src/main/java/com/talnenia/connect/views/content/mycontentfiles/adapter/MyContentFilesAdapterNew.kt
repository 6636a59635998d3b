/*
 * Binds each FilesItem's name to a row and reports taps on the row or its download icon to the
 * listener as adapter positions. The listener, not the adapter, maps a position back to an item,
 * so it must index a list in the same order as list.
 */
package com.talnenia.connect.views.content.mycontentfiles.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.content.FilesItem
import com.talnenia.connect.views.content.mycontentfiles.interfaces.ContentInterface

/** Rows of a content folder: tap opens the entry, the download icon (files that have a url only) downloads it. */
class MyContentFilesAdapterNew(
    val context: Context,
    val list: List<FilesItem>,
    private val listener: ContentInterface
) : RecyclerView.Adapter<MyContentFilesAdapterNew.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(ViewIds.tvContentFileName)
        val download: ImageView = view.findViewById(ViewIds.ivContentFileDownload)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_content_file, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.name
        // The icon is hidden when url is null or blank, or when downloadable is explicitly false;
        // a null downloadable leaves it shown.
        holder.download.visibility = if (item.url.isNullOrBlank() || item.downloadable == false) View.GONE else View.VISIBLE
        // The position is read at tap time, so a moved row reports its current place. During
        // removal it can be RecyclerView.NO_POSITION (-1), which is passed on as is.
        holder.itemView.setOnClickListener { listener.open(holder.adapterPosition) }
        holder.download.setOnClickListener { listener.download(holder.adapterPosition) }
    }
}
