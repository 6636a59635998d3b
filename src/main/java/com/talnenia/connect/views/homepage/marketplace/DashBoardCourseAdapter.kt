/*
 * Binds each ProductData to a store card with its title, a rupee price and a cover image. On tap,
 * it packs the product's id and cover into a Bundle with the purchased flag false.
 * ModuleNavigationHelper passes that Bundle to the marketplace module's ViewCourseActivity. View
 * ids come from a second R class imported as ViewIds, while the layout comes from the app's own R.
 */
package com.talnenia.connect.views.homepage.marketplace

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.marketplace.ProductData
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper

/** Store packages of the institute (title, price, cover); a tap opens the package in the marketplace module's course screen. */
class DashBoardCourseAdapter(val context: Context, val list: List<ProductData>) :
    RecyclerView.Adapter<DashBoardCourseAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(ViewIds.tvStoreCourseTitle)
        val price: TextView = view.findViewById(ViewIds.tvStoreCoursePrice)
        val cover: ImageView = view.findViewById(ViewIds.ivStoreCourseCover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_course, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        // The payable cost is used when present, else the list price, formatted to two decimals:
        // 499.5 gives "₹ 499.50". When both are null, the text is empty.
        holder.price.text = (item.payable_cost ?: item.price)?.let { "₹ %.2f".format(it) } ?: ""
        // Only a non-blank cover is loaded. Otherwise the elvis branch cancels any pending Picasso
        // request for this recycled view and clears it, so an older card's image cannot arrive
        // late.
        item.image_gallery?.cover_image?.takeIf { it.isNotBlank() }?.let { Picasso.get().load(it).into(holder.cover) }
            ?: run { Picasso.get().cancelRequest(holder.cover); holder.cover.setImageDrawable(null) }
        holder.itemView.setOnClickListener {
            val bundle = Bundle().apply {
                putString("course id", item._id)
                // An absent cover is sent as an empty string rather than left out of the bundle.
                putString("courseImage", item.image_gallery?.cover_image ?: "")
                putBoolean(Constants.IS_COURSE_PURCHASED, false)
            }
            // The module is named by a string and the screen by its full class name, so neither is
            // checked at compile time.
            ModuleNavigationHelper.installAndLaunchModule(context, "marketPlace",
                "com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity", bundle)
        }
    }
}
