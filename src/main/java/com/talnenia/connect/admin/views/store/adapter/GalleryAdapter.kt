/*
 * Shows each string in list as an image row loaded through Picasso and reports a tap on a row's
 * delete icon to mListener, passing that row's index. The adapter only reads the list, so any
 * change after a delete tap has to come from the listener's side.
 */
package com.talnenia.connect.admin.views.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.utility.EventListeners

class GalleryAdapter(val context: Context, val list: List<String>, val mListener: EventListeners) :
    RecyclerView.Adapter<GalleryAdapter.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgGallery: ImageView = itemView.findViewById(com.connect.talnenia.R.id.imgGallery)
        val imgDelete: ImageView = itemView.findViewById(com.connect.talnenia.R.id.imgDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        var layoutInflater = LayoutInflater.from(context).inflate(R.layout.gallery_adpater, parent, false)
        return VieHolder(layoutInflater)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, pos: Int) {
        Picasso.get().load(list[pos]).into(holder.imgGallery)
        // The click passes the index this row had when it was last bound, not a position read at
        // the moment of the click.
        holder.imgDelete.setOnClickListener {
            mListener.click(pos)
        }
    }
}
