/*
 * Feeds a product's gallery images into an auto image slider, one page per GalleryItem, with
 * Picasso loading each image. Tapping a page opens BigImageActivity with that image's URL under
 * "imgurl".
 */
package com.talnenia.connect.admin.views.store.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chirm.connect.R
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.store.GalleryItem
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity

class AdminSliderAdapter(var context : Context, val list : List<GalleryItem>) : SliderViewAdapter<AdminSliderAdapter.SliderAdapterVH>() {

    override fun onCreateViewHolder(parent: ViewGroup?): SliderAdapterVH {

        // The parent must be non-null or `!!` throws. Inflating with a null root skips the layout
        // params of the layout's root.
        val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.slide_adapter_layout, null)
        return SliderAdapterVH(inflate)

    }

    override fun getCount(): Int {

        return list.size

    }

    class SliderAdapterVH : SliderViewAdapter.ViewHolder{

        var imgAds: ImageView

        constructor(itemView: View) : super(itemView) {
            imgAds = itemView.findViewById<View>(com.connect.talnenia.R.id.imgAds) as ImageView
        }
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH?, position: Int) {
        val img = list[position]

        val file = Picasso.get().load(img.imageURL)

        // The viewHolder must be non-null. After this `!!`, the later lines use it without `!!`
        // because Kotlin smart-casts it.
        file.into(viewHolder!!.imgAds)

        viewHolder.imgAds.setOnClickListener(View.OnClickListener {

            val mIntent = Intent(context, BigImageActivity::class.java)
            // The URL is read from the list again at the captured position, so it is the same
            // image that was loaded above.
            mIntent.putExtra("imgurl",list[position].imageURL)
            context.startActivity(mIntent)

        })

    }
}
