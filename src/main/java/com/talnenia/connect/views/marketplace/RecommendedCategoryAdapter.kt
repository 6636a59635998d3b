/*
 * Fills each recommended-product cell with an item's title, rupee price and first gallery image,
 * and opens ProductDetailsActivity on tap with the cell index and the constructor's type string.
 * Entries and their galleries are dereferenced with !!, so the list must hold no null item or
 * gallery. An empty gallery shows the adm_ic_image drawable instead of a loaded picture.
 */
package com.talnenia.connect.views.marketplace

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.market.JsonMemberPublicItem

class RecommendedCategoryAdapter(val context : Context, val list : List<JsonMemberPublicItem?>, val type : String) : RecyclerView.Adapter<RecommendedCategoryAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlProd = itemView.findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlProd)
        val tvName = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvName)
        val tvPrice = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvPrice)
        val imgThumb = itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgThumb)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.recommended_catrgory_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = list[position]!!.title
        holder.tvPrice.text = "Rs " + list[position]!!.price + "/-"
        val sliderList = list[position]!!.gallery!!
        if(sliderList.isNotEmpty())
        {
            Picasso.get().load(list[position]!!.gallery!![0]!!.imageURL).into(holder.imgThumb)
        } else {
            // Cancelling first stops a pending load for the holder's previous item from
            // overwriting the fallback drawable after recycling.
            Picasso.get().cancelRequest(holder.imgThumb)
            holder.imgThumb.setImageResource(R.drawable.adm_ic_image)
        }

        // The listener is replaced on every bind, so the captured position always matches the item
        // last shown in this holder.
        holder.rlProd.setOnClickListener {
            val intent = Intent(context, ProductDetailsActivity::class.java)
            // Only the index is sent; the receiving screen gets no item data through this intent.
            intent.putExtra("position", position)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

    }
}
