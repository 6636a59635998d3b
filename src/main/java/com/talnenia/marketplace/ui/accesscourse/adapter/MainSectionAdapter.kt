/*
 * Lists a package's sections with their content counts and opens the course player on a tap. The
 * player is started by class name with the course id, the tapped section's position and the
 * purchased flag as extras, so the section index it receives equals the position in this list.
 */
package com.talnenia.marketplace.ui.accesscourse.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.model.marketplace.Section
import com.talnenia.connect.utils.Constants
import com.talnenia.marketplace.R

/**
 * The sections of a course package: name and number of contents; a tap opens the course player at that section
 * (by class name, as the app starts the marketplace screens).
 */
class MainSectionAdapter(
    private val context: Context,
    private val sections: List<Section>,
    private val courseId: String,
    private val isPurchased: Boolean
) : RecyclerView.Adapter<MainSectionAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSectionName: TextView = view.findViewById(R.id.tvSectionName)
        val tvSectionContents: TextView = view.findViewById(R.id.tvSectionContents)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_section, parent, false))

    override fun getItemCount() = sections.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = sections[position]
        holder.tvSectionName.text = section.name
        // A section whose contents are null counts as empty, showing "0 contents".
        holder.tvSectionContents.text = "${section.contents?.size ?: 0} contents"
        holder.itemView.setOnClickListener {
            // Started from the adapter's context; the extra keys, spelled as here, are what the
            // player screen receives.
            context.startActivity(
                Intent().setClassName(context, "com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity")
                    .putExtra("course id", courseId)
                    .putExtra("section numbr", position)
                    .putExtra(Constants.IS_COURSE_PURCHASED, isPurchased)
            )
        }
    }
}
