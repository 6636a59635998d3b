/*
 * Binds each recommended course into a row with its title, its price formatted as Indian currency,
 * and its cover image loaded by Glide. A tap on the row passes the row's position to the
 * EventListeners given by the screen. The list is kept as given, so positions stay valid only
 * while that list does not change.
 */
package com.talnenia.parentmodule.ui.product.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.products.RespFetchRecommendedProducts

/** Recommended courses: cover, title and price; a tap reports the row. */
class ParentProductAdapter(
    private val list: List<RespFetchRecommendedProducts.Data>,
    private val listener: EventListeners
) : RecyclerView.Adapter<ParentProductAdapter.ProductVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_product, parent, false))

    /**
     * The position is passed along so that the click handler can report it without asking the
     * holder.
     */
    override fun onBindViewHolder(holder: ProductVH, position: Int) = holder.bindData(list[position], position)

    override fun getItemCount(): Int = list.size

    inner class ProductVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(product: RespFetchRecommendedProducts.Data, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvCourseName).text = product.title
            // A missing price is formatted as 0.0 and never left blank.
            itemView.findViewById<TextView>(R.id.tvPrice).text = TextUtils.getIndianCurrencyFormat(product.price ?: 0.0)
            // into(ImageView) replaces any earlier request for the same view, so a recycled row
            // does not end up with a previous course's cover.
            Glide.with(itemView).load(product.image_gallery?.cover_image).into(itemView.findViewById<ImageView>(R.id.ivCover))
            // The position is captured at bind time and set again on every bind, which holds
            // because the list never changes under this adapter.
            itemView.setOnClickListener { listener.click(pos) }
        }
    }
}
