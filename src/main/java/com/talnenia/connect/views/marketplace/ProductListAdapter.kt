/*
 * Binds a list of marketplace items to RecyclerView rows, each showing the item's title, a rupee
 * price and the first image of its gallery fetched by Picasso. Holders are created once and
 * rebound as rows scroll, so every bind resets both the image and the click listener. A tap opens
 * ProductDetailsActivity carrying only the row index and the type string given to the constructor,
 * not the item itself.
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

class ProductListAdapter(val context : Context, val list : List<JsonMemberPublicItem?>, val type : String) : RecyclerView.Adapter<ProductListAdapter.ViewHolder>() {
    /**********************************View holder Implementation ************************************************/
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so each rebind reuses them instead of searching the
         * row layout again.
         */
        val rlList = itemView.findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlList)
        val tvName = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvName)
        val tvPrice = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvPrice)
        val imgThumb = itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgThumb)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list while leaving attachment to RecyclerView.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.product_list_adapter, parent, false))

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every entry and its gallery must be non-null. Only the first gallery image is loaded,
        // and an empty gallery shows the placeholder.
        val sliderList = list[position]!!.gallery!!
        if(sliderList.isNotEmpty())
        {
            Picasso.get().load(list[position]!!.gallery!![0]!!.imageURL).into(holder.imgThumb)
        } else {
            // Cancelling matters because the holder is recycled: a load started for an earlier
            // item could otherwise finish late and replace the placeholder.
            Picasso.get().cancelRequest(holder.imgThumb)
            holder.imgThumb.setImageResource(R.drawable.core_shared_placeholder)
        }

        holder.tvName.text = list[position]!!.title
        // A price of 250 is shown as "Rs 250/-".
        holder.tvPrice.text = "Rs " + list[position]!!.price + "/-"
        holder.rlList.setOnClickListener {
            val intent = Intent(context, ProductDetailsActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
