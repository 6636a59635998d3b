/*
 * Binds each Doubt to a row showing its description, the asker's name and an optional
 * Picasso-loaded image. Tapping the whole row opens DoubtsReplyActivity with the doubt's id under
 * the "VENUE_NAME" extra. Everything a row shows is set again on each bind, so recycled rows carry
 * nothing over.
 */
package com.talnenia.connect.views.doubt

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.doubts.Doubt

/** Doubts as a list: text, asker and image; a tap opens the doubt with its answers (DoubtsReplyActivity). */
class NewAskedDoubtsAdapter(val context: Context, val list: List<Doubt>) :
    RecyclerView.Adapter<NewAskedDoubtsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAskedDoubt: TextView = itemView.findViewById(R.id.tvAskedDoubt)
        val tvAskedBy: TextView = itemView.findViewById(R.id.tvAskedBy)
        val imgAskedDoubt: ImageView = itemView.findViewById(R.id.imgAskedDoubt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_new_asked_doubt, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val doubt = list[position]
        holder.tvAskedDoubt.text = doubt.description
        // A missing askedBy yields null text, shown as an empty line.
        holder.tvAskedBy.text = doubt.askedBy?.name
        // Null or blank image hides the view; the other branch restores VISIBLE because a recycled
        // row may have been hidden before.
        if (doubt.image.isNullOrBlank()) {
            holder.imgAskedDoubt.visibility = View.GONE
        } else {
            holder.imgAskedDoubt.visibility = View.VISIBLE
            Picasso.get().load(doubt.image).into(holder.imgAskedDoubt)
        }
        holder.itemView.setOnClickListener {
            // The click listener captures this bind's doubt, so a recycled row opens the doubt it
            // currently shows.
            context.startActivity(Intent(context, DoubtsReplyActivity::class.java).putExtra("VENUE_NAME", doubt.id))
        }
    }
}
