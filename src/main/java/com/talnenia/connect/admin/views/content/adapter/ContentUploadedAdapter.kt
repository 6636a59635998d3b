/*
 * Lists the items inside a content folder, where an item is either a folder or a file depending on
 * whether its `parentFolderId` is blank. Each bind sets the row's icon and its two click handlers
 * from that same test. For folders, a row tap opens the next level in AdminContentListActivity and
 * the options icon reports to the `mListener` passed in. For files, a row tap does nothing, and
 * the options icon opens file options through AdminContentListActivity's static
 * `adminContentListInterface`.
 */
package com.talnenia.connect.admin.views.content.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.content.activity.AdminContentListActivity
import com.talnenia.connect.model.content.FilesItem

class ContentUploadedAdapter(
    private val filesList: List<FilesItem>,
    private val context: Context,
    private val mListener: DualEventListeners
) :
    RecyclerView.Adapter<ContentUploadedAdapter.FileVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileVH {
        return FileVH(
            LayoutInflater.from(context).inflate(R.layout.item_uploaded_content, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FileVH, position: Int) {
        holder.bindData(filesList[position], position)
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

    inner class FileVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The drawable is read once, when the holder is created and before any bind swaps the
         * icon. This keeps the layout's original file icon so that a recycled holder that last
         * showed a folder can be reset.
         */
        private val defaultIcon = itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imageView6).drawable
        /**
         * `pos` is fixed at bind time, and the listener reports that value later, so it is the
         * adapter position as of the last bind.
         */
        fun bindData(fileContent: FilesItem, pos: Int) {
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvContentName).text = fileContent.name
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.ivOptions).setOnClickListener {
                // Items with a non-blank parent folder id are folders
                if (fileContent.parentFolderId.isNullOrBlank().not()) {
                    if (fileContent.parentFolderId.isNullOrBlank().not())
                        // Folders send their bound position with the value 1 to `mListener`
                        // instead of opening the file options.
                        mListener.click(pos, 1)
                } else {
                    // Only items with a null or blank parentFolderId reach here. contentType, _id, url and
                    // name must be set, or the !! throws. PDFs pass their own downloadable flag,
                    // and every other type is offered as downloadable.
                    if (fileContent.contentType!!.contains("pdf", true))
                        AdminContentListActivity.adminContentListInterface.onOptions(
                            fileContent._id!!,
                            fileContent.url!!,
                            fileContent.name!!,
                            fileContent.downloadable!!
                        )
                    else
                        AdminContentListActivity.adminContentListInterface.onOptions(
                            fileContent._id!!,
                            fileContent.url!!,
                            fileContent.name!!,
                            true
                        )
                }
            }
            itemView.setOnClickListener {
                // Only folders navigate. The item's own `_id` becomes the `folder_id` and
                // `subfolder` is false, so the next screen lists this folder's contents.
                if (fileContent.parentFolderId.isNullOrBlank().not()) {
                    itemView.context.startActivity(
                        Intent(
                            itemView.context,
                            AdminContentListActivity::class.java
                        )
                            .apply {
                                putExtra("folder_name", fileContent.name)
                                putExtra("folder_id", fileContent._id)
                                putExtra("subfolder", false)
                            })
                }
            }
            // The icon is set in both branches on every bind because holders are reused. Without
            // the `else`, a file row drawn in a former folder holder would keep the folder icon.
            if (fileContent.parentFolderId.isNullOrBlank().not())
                itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imageView6).setImageResource(R.drawable.ic_contentlib)
            else
                itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imageView6).setImageDrawable(defaultIcon)


        }


    }
}
