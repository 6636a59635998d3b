/*
 * Lists batch-wise content folders by name. Tapping a row opens AdminContentListActivity for that
 * folder. Tapping the options icon hands the whole folder to AdminContentActivity's static
 * `contentActionInterface`. The adapter only reads `folderList` and never changes it.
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
import com.talnenia.connect.admin.views.content.activity.AdminContentActivity
import com.talnenia.connect.admin.views.content.activity.AdminContentListActivity
import com.talnenia.connect.model.content.RespBatchWiseContent

class ContentFolderAdapter(private val folderList:List<RespBatchWiseContent>, private val context: Context):
    RecyclerView.Adapter<ContentFolderAdapter.VieHolder>()
{


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {

        return VieHolder(LayoutInflater.from(context).inflate(R.layout.content_folder_adapter,parent,false))
    }

    override fun getItemCount(): Int {
        return folderList.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        holder.bindData(folderList[position])
    }

    inner class VieHolder(item: View):RecyclerView.ViewHolder(item){

        fun bindData(folder: RespBatchWiseContent) {
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvContentName).text=folder.name

            // The folder is identified by its `folderId`, and `subfolder` is true.
            // ContentUploadedAdapter opens the same screen with the item's `_id` and `subfolder`
            // false, so the target screen can tell the two entry points apart.
            itemView.setOnClickListener {
                itemView.context.startActivity(Intent(itemView.context,AdminContentListActivity::class.java).apply {
                    putExtra("folder_name",folder.name)
                    putExtra("folder_id",folder.folderId)
                    putExtra("subfolder",true)
                })

            }
            // The folder goes out as the whole model object, so the receiving screen picks which
            // fields it needs for the action.
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.ivOptions).setOnClickListener {
                AdminContentActivity.contentActionInterface.onAction(folder)
            }
        }

    }
}
