/*
 * Shows a list of marketplace items as rows of category_adapter_layout, each with the item's
 * title, price and first gallery image. onCreateViewHolder inflates a row, and its ViewHolder
 * finds the row's four views once. onBindViewHolder then fills them from list at the given
 * position. Tapping a row starts ProductDetailsActivity with that row's index and the adapter's
 * type string.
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
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.market.JsonMemberPublicItem

/**
 * The list is read by index at bind time, and its size is the row count. type is never displayed;
 * it is only passed on to the detail screen.
 */
class CategoryAdapter (val context: Context, val list: List<JsonMemberPublicItem>, val type: String) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(context)
                .inflate(R.layout.category_adapter_layout, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = list[position].title
        // A price of 250 shows as "Rs 250/-".
        holder.tvPrice.text = "Rs ${list[position].price}/-"
        // Only the first gallery image is shown. With an empty gallery no load starts, and the
        // thumbnail shows the placeholder.
        if (list[position].gallery!!.isNotEmpty()){
            Picasso.get().load(list[position].gallery!![0]!!.imageURL).into(holder.imgThumb)
        } else {
            // Cancelling matters because rows are recycled. A load started for an earlier item on
            // this ImageView could otherwise finish later and replace the placeholder.
            Picasso.get().cancelRequest(holder.imgThumb)
            holder.imgThumb.setImageResource(R.drawable.core_shared_placeholder)
        }
        holder.rlProd.setOnClickListener {
            val intent = Intent(context, ProductDetailsActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val rlProd: RelativeLayout = itemView.findViewById(ViewIds.rlProd)
        val tvName: TextView = itemView.findViewById(ViewIds.tvName)
        val tvPrice: TextView = itemView.findViewById(ViewIds.tvPrice)
        val imgThumb: ImageView = itemView.findViewById(ViewIds.imgThumb)

    }
}
