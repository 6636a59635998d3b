/*
 * Supplies the pages of an image slider, one per Gallery entry, each loading its imageURL with
 * Picasso. Tapping a page opens BigImageActivity with that URL in the "imgurl" extra, so the
 * full-size screen receives the address directly rather than an index into a list.
 */
package com.talnenia.connect.views.marketplace

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.chirm.connect.R
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.talnenia.connect.model.market.Gallery
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity

class SlideAdapter(
    var context: Context,
    var list: List<Gallery>
) : SliderViewAdapter<SlideAdapter.SliderAdapterVH>() {
    class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        var imgAds = itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgAds)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderAdapterVH {
        // The layout is inflated with no root, so it is not attached here and parent is used only
        // for its context.
        val inflate: View =
            LayoutInflater.from(parent!!.context).inflate(R.layout.slide_adapter_layout, null)
        return SliderAdapterVH(inflate)
    }

    /**
     * An empty gallery list yields zero pages.
     */
    override fun getCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH?, position: Int) {
            val creator: RequestCreator = Picasso.get().load(list[position].imageURL)
            creator.into(viewHolder!!.imgAds)
            viewHolder.imgAds.setOnClickListener {
                val intent = Intent(context, BigImageActivity::class.java)
                intent.putExtra("imgurl", list[position].imageURL)
                context.startActivity(intent)
            }
    }
}
