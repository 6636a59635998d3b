/*
 * Binds each purchased Item to the same store card layout as the store list, putting the category
 * name in the price slot. On tap, it sends the item's id and main document as cover to the
 * marketplace module's ViewCourseActivity with the purchased flag true. Rows are rebound
 * completely each time, image included, so recycling leaves no stale content.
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
import com.talnenia.connect.model.marketplace.Item
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper

/** The student's purchased courses on the dashboard; a tap opens the course, as purchased, in the marketplace module. */
class DashboardPurchasedCoursesAdapter(val context: Context, val list: List<Item>) :
    RecyclerView.Adapter<DashboardPurchasedCoursesAdapter.ViewHolder>() {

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
        holder.title.text = item.name
        // The price slot shows the item's category name; without a category it is empty.
        holder.price.text = item.pr_cat?.name ?: ""
        // A blank mainDocument counts as no cover, the same as null.
        val cover = item.mainDocument?.takeIf { it.isNotBlank() }
        if (cover != null) Picasso.get().load(cover).into(holder.cover)
        else { Picasso.get().cancelRequest(holder.cover); holder.cover.setImageDrawable(null) }
        holder.itemView.setOnClickListener {
            val bundle = Bundle().apply {
                putString("course id", item.id)
                putString("courseImage", item.mainDocument ?: "")
                // DashBoardCourseAdapter fills the same three keys but sends false here.
                putBoolean(Constants.IS_COURSE_PURCHASED, true)
            }
            // Same module name and class string as the store list, so both taps lead to one
            // screen.
            ModuleNavigationHelper.installAndLaunchModule(context, "marketPlace",
                "com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity", bundle)
        }
    }
}
