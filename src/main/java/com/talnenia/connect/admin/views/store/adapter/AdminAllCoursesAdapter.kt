/*
 * Shows recommended products as cards, each with its title, a rupee price and the first gallery
 * image as a thumbnail. One card layout is inflated per holder, and binding reads the fixed list
 * by adapter position. Tapping a card opens RecommendedProductDetailsActivity with the whole
 * product serialized under the "productdetails" key. Picasso loads the thumbnails, and because
 * holders are reused, each bind either starts a new load or cancels a pending one before showing
 * the placeholder.
 */
package com.talnenia.connect.admin.views.store.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.store.RespRecommendedProducts
import com.talnenia.connect.admin.views.store.activity.RecommendedProductDetailsActivity

/**
 * The list is only read, never changed, so the item count stays what it was at construction.
 */
class AdminAllCoursesAdapter(val context: Context, val list : List<RespRecommendedProducts>) :
    RecyclerView.Adapter<AdminAllCoursesAdapter.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {

        // Passing the parent with attachToRoot false gives the card layout params from the
        // RecyclerView while leaving the attaching to it.
        val view = LayoutInflater.from(context).inflate(R.layout.admin_all_courses_adapter,parent,false)
        return VieHolder(view)

    }

    override fun getItemCount(): Int {

        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {

        holder.tvName.text = list[position].title
        // A price of 250 renders as "Rs 250/-".
        holder.tvPrice.text = "Rs ${list[position].price}/-"

        // The gallery must be non-null or `!!` throws. The first image is the thumbnail, and an
        // empty gallery shows the layout's placeholder.
        if (list[position].gallery!!.isNotEmpty()){

            Picasso.get().load(list[position].gallery!![0]!!.imageURL).into(holder.imgThumbnail)

        } else {

            // Cancelling first stops an earlier load, started for this recycled holder's previous
            // item, from replacing the placeholder when it finishes.
            Picasso.get().cancelRequest(holder.imgThumbnail)
            holder.imgThumbnail.setImageResource(R.drawable.adm_ic_image)

        }

        // The position is captured when the row is bound, and the product at that position must be
        // Serializable for putSerializable.
        holder.cdAllCourse.setOnClickListener(View.OnClickListener {

            val mIntent = Intent(context, RecommendedProductDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("productdetails",this.list[position])
            mIntent.putExtras(bundle)
            context.startActivity(mIntent)

        })

    }

    /**
     * Looks up the four card views once per holder, so binding never calls findViewById again.
     */
    class VieHolder : RecyclerView.ViewHolder{

        val cdAllCourse : MaterialCardView
        val tvName : TextView
        val tvPrice : TextView
        val imgThumbnail : ImageView

        constructor(itemView : View):super(itemView){

            cdAllCourse = itemView.findViewById<View>(com.connect.talnenia.R.id.cdAllCourse) as MaterialCardView
            tvName = itemView.findViewById<View>(com.connect.talnenia.R.id.tvName) as TextView
            tvPrice = itemView.findViewById<View>(com.connect.talnenia.R.id.tvPrice) as TextView
            imgThumbnail = itemView.findViewById<View>(com.connect.talnenia.R.id.imgThumbnail) as ImageView

        }

    }
}
