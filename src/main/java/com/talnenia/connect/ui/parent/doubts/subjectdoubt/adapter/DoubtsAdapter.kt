/*
 * Turns a fixed list of Doubt objects into item_doubt rows for a RecyclerView. Each bind fills one
 * row from one doubt: an optional attached image, the title and description, the asker's name and
 * avatar, and the creation time shown relative to now. Each row handles two taps. The bookmark
 * icon sends a bookmark map to DoubtsViewModel and switches to the marked icon, and the row itself
 * passes its doubt to the onClick callback given at construction. The adapter never changes its
 * list or calls a notify method, so new data needs a new adapter.
 */
package com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.doubt_desc
import com.connect.talnenia.R.id.doubt_image
import com.connect.talnenia.R.id.doubt_title
import com.connect.talnenia.R.id.markBookmark_one
import com.connect.talnenia.R.id.timestamp
import com.connect.talnenia.R.id.userImage
import com.connect.talnenia.R.id.userName
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.TimeUtility
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer

class DoubtsAdapter(private val doubtsList: MutableList<Doubt>, private val doubtViewModel: DoubtsViewModel, private val imageHelper: ImageHelper, private val onClick: (Doubt) -> Unit) : RecyclerView.Adapter<DoubtsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val doubtsData = doubtsList[position]
        // The view model and image helper are passed in on each bind instead of being stored in
        // the holder, so the holder keeps only the click callback.
        holder.bindData(doubtsData, doubtViewModel, imageHelper)
    }

    override fun getItemCount(): Int {
        return doubtsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every holder shares the same onClick; which doubt it receives is fixed by the listener
        // that bindData sets.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_doubt, parent, false), onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick: (Doubt) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: Doubt, doubtViewModel: DoubtsViewModel, imageHelper: ImageHelper) {
            when {
                // A value of two characters or fewer counts as no image: length 2 hides the view
                // and length 3 loads it. Visibility is set in both branches because a recycled row
                // keeps whatever state its last bind left.
                repository.getImage() != null && repository.getImage().length > 2 -> {
                    imageHelper.loadDoubtImage(containerView.findViewById<ImageView>(doubt_image), repository.getImage())
                    containerView.findViewById<ImageView>(doubt_image).visibility = View.VISIBLE
                }
                else -> containerView.findViewById<ImageView>(doubt_image).visibility = View.GONE
            }

            containerView.findViewById<TextView>(doubt_title).text = repository.getTitle()
            containerView.findViewById<TextView>(doubt_desc).text = repository.getDescription()

            containerView.findViewById<TextView>(userName).text = repository.getAskedBy().getName()
            // The created_at text is converted to milliseconds, which the view uses as the
            // reference point for its relative time.
            containerView.findViewById<RelativeTimeTextView>(timestamp).setReferenceTime(TimeUtility.convertTimeToMillisec(repository.getCreated_at()))

            // Both branches load into userImage, so each bind replaces whatever avatar a recycled
            // row was showing.
            if (repository.getAskedBy().getAvatar() != null && repository.getAskedBy().getAvatar() != "") {
                Picasso.get().load(repository.getAskedBy().getAvatar()).into(containerView.findViewById<CircleImageView>(userImage))
            } else {
                Picasso.get().load("https://files.example/1553536502721.png").into(containerView.findViewById<CircleImageView>(userImage))
            }

            // Bookmark state is not read from the doubt, so every bind starts with the unmarked
            // icon, even for a row tapped earlier.
            containerView.findViewById<ImageView>(markBookmark_one).setImageResource(R.drawable.lrn_ic_bookmark)

            containerView.findViewById<ImageView>(markBookmark_one).setOnClickListener {
                // The request map holds the doubt id under "bookmarkId", the fixed category
                // "doubt", and the title under "comments".
                val doubtsData: HashMap<String, Any> = HashMap()
                doubtsData["bookmarkId"] = repository.getId()
                doubtsData["category"] = "doubt"
                doubtsData["comments"] = repository.getTitle()
                doubtViewModel.storeBookMarkOnServer(doubtsData)

                // The icon changes as soon as storeBookMarkOnServer returns. Nothing here checks
                // the outcome, and the next bind of this row resets the icon.
                containerView.findViewById<ImageView>(markBookmark_one).setImageResource(R.drawable.ic_bookmarked)
            }

            // Set on every bind so the listener always passes the doubt currently shown, not one
            // from an earlier bind.
            containerView.setOnClickListener {
                onClick(repository)
            }
        }
    }
}
