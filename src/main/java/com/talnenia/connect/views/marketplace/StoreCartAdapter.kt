/*
 * Renders the products of the first cart in the given list as rows of title, price and thumbnail,
 * and reports a tapped row's position through the listener. The row count and every bind read
 * list[0], so the list must hold at least one cart whose products and galleries are non-null.
 */
package com.talnenia.connect.views.marketplace

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.market.RespFetchCart
import com.talnenia.connect.utils.ChapterSelectListner

class StoreCartAdapter(val context: Context, val list: List<RespFetchCart>, val listener: ChapterSelectListner): RecyclerView.Adapter<StoreCartAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.store_cart_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is the first cart's product count, and any further carts in the list are
        // never shown.
        return list[0].products!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvName.text = list[0].products!![position]!!.title
        // The price uses the same "Rs …/-" format as the activity's total.
        holder.tvPrice.text = "Rs ${list[0].products!![position]!!.price}/-"

        // Only the first gallery image becomes the thumbnail, and an empty gallery shows the
        // placeholder.
        if(list[0].products!![position]!!.gallery!!.isNotEmpty()) {
            Picasso.get().load(list[0].products!![position]!!.gallery!![0]!!.imageURL).into(holder.imgThumb)
        } else {
            // A recycled holder may still have a pending load from its previous item, and
            // cancelling it keeps that image from replacing the placeholder.
            Picasso.get().cancelRequest(holder.imgThumb)
            holder.imgThumb.setImageResource(R.drawable.core_shared_placeholder)
        }

        holder.rlTwo.setOnClickListener {
            // The position is captured at bind time, and the activity turns it into a product id
            // for removal.
            listener.click(position)
        }


    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(ViewIds.tvName)
        val tvPrice = itemView.findViewById<TextView>(ViewIds.tvPrice)
        val rlTwo = itemView.findViewById<RelativeLayout>(ViewIds.rlTwo)
        val imgThumb = itemView.findViewById<ImageView>(ViewIds.imgThumb)
    }

}
