/*
 * Feeds a fixed list of drawables to a RecyclerView-backed pager, one page per drawable. Each view
 * holder sets its drawable on the ImageView from item_image_view.
 */
package com.talnenia.connect.admin.views.parent.main.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.views.parent.main.adapter.ParentIntroFeaturesAdapter.FeatureVH
import com.connect.talnenia.R.id as ViewIds

class ParentIntroFeaturesAdapter(private val list: List<Drawable>) : RecyclerView.Adapter<ParentIntroFeaturesAdapter.FeatureVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_image_view, parent, false)
        return FeatureVH(itemView)
    }

    override fun onBindViewHolder(holder: FeatureVH, pos: Int) {
        // Holders are recycled across positions, so the drawable is set again on every bind rather
        // than once at creation.
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class FeatureVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(image: Drawable) {
            // The ImageView is looked up on each bind rather than cached in the holder.
            itemView.findViewById<ImageView>(ViewIds.ivImage).setImageDrawable(image)
        }
    }
}
