/*
 * Shows one row per bookmark category, with its count, its id capitalised as the title and an icon
 * picked from that id. The adapter inflates the row layout and passes the click callback into each
 * holder. It then hands each BookmarkCount to bindData, which fills the views and makes the row
 * report that item when tapped.
 */
package com.talnenia.connect.ui.parent.profile.bookmarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_bookmark_count.view.*

class BookMarkCountAdapter(private val repositories: List<BookmarkCount>, private val onClick : ((BookmarkCount) -> Unit)) : RecyclerView.Adapter<BookMarkCountAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(repositories[position])
    }

    override fun getItemCount(): Int {
        return repositories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark_count, parent, false), onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick : ((BookmarkCount) -> Unit)) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: BookmarkCount) {
            containerView.bookmark_count.text= repository.count.toString()
            // capitalize only uppercases the first character, so "mcq" becomes "Mcq" and
            // "announcement" becomes "Announcement".
            containerView.bookmark_title.text = repository.id.capitalize()

                // "subtopic", "passage" and "mcq" share the same icon. The when has no else
                // branch, so any other id leaves the ImageView showing whatever image it already
                // had, either the layout's own or one from an earlier bind.
                when( repository.id){
                    "subtopic"-> containerView.imageIcon.setImageResource(R.drawable.ic_mcq)
                    "passage"-> containerView.imageIcon.setImageResource(R.drawable.ic_mcq)
                    "mcq"-> containerView.imageIcon.setImageResource(R.drawable.ic_mcq)
                    "doubt"-> containerView.imageIcon.setImageResource(R.drawable.doubts_icon)
                    "announcement"-> containerView.imageIcon.setImageResource(R.drawable.ic_announcement_dark)

            }

            // The listener is set again on each bind so a recycled row passes its current
            // BookmarkCount to the callback.
            containerView.setOnClickListener { onClick(repository) }
        }
    }
}
