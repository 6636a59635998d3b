/*
 * Displays a list of Bookmark items as rows showing only each bookmark's title. onCreateViewHolder
 * inflates the row layout and passes the click callback to each holder. onBindViewHolder gives the
 * item at the position to bindData, which sets the title and attaches the click listener.
 */
package com.talnenia.connect.ui.parent.profile.bookmarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.bookmark.Bookmark
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_bookmark_title.view.*

class BookMarkTitleAdapter(private val repositories: List<Bookmark>, private val onClick : ((Bookmark) -> Unit)) : RecyclerView.Adapter<BookMarkTitleAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(repositories[position])
    }

    override fun getItemCount(): Int {
        return repositories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark_title, parent, false), onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick : ((Bookmark) -> Unit)) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: Bookmark) {
            containerView.bookmark_title.text= repository.title

            // Each bind replaces the previous listener, so tapping a reused row passes the
            // Bookmark currently shown to the callback.
            containerView.setOnClickListener { onClick(repository) }
        }
    }
}
