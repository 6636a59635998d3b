/*
 * Binds each Solution in the list to one reply row showing the answerer's name and the answer
 * text. When an image url is present, the row also shows a Picasso-loaded picture, and tapping it
 * starts BigImageActivity with that url under the "imgurl" extra. The list is read by position on
 * every bind.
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
import com.talnenia.connect.data.model.doubts.Solution
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity

/** The answers of a doubt: who answered, the text and the optional image (tap opens it full size). */
class DoubtsReplyAdapter(val context: Context, val list: List<Solution>) :
    RecyclerView.Adapter<DoubtsReplyAdapter.ViewHolder>() {

    /**
     * Finds the three views once per inflated row, so rebinding a recycled row only sets content.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvReplyName: TextView = itemView.findViewById(R.id.tvReplyName)
        val tvReplyText: TextView = itemView.findViewById(R.id.tvReplyText)
        val imgReply: ImageView = itemView.findViewById(R.id.imgReply)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doubts_reply, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val solution = list[position]
        // A null answeredBy makes the safe call yield null, so the name shows empty instead of
        // failing.
        holder.tvReplyName.text = solution.answeredBy?.name
        holder.tvReplyText.text = solution.solution
        // Null and blank urls both hide the image, and GONE also frees its space. The other branch
        // must set VISIBLE again because a recycled row may have been hidden by an earlier bind.
        if (solution.image.isNullOrBlank()) {
            holder.imgReply.visibility = View.GONE
        } else {
            holder.imgReply.visibility = View.VISIBLE
            Picasso.get().load(solution.image).into(holder.imgReply)
            // The listener captures this bind's solution, so a recycled row opens the image it now
            // shows, not an older one.
            holder.imgReply.setOnClickListener {
                context.startActivity(Intent(context, BigImageActivity::class.java).putExtra("imgurl", solution.image))
            }
        }
    }
}
