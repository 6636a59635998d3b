/*
 * Binds a fixed list of Solution items into RecyclerView rows inflated from item_solution. Each
 * row shows the solution text, an optional attached image, and the answering user's name and
 * avatar, with images loaded through the injected ImageHelper. The click callback given to the
 * adapter is passed to every ViewHolder when it is created. Each bind then wires the row so that a
 * tap reports the Solution currently shown in it.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.doubts.Solution
import com.talnenia.connect.utils.ImageHelper
import kotlinx.android.extensions.LayoutContainer

class SolutionAdapter (
    private val solutionList: List<Solution>,
    private val imageHelper: ImageHelper,
    private val onClick: (Solution) -> Unit
) : RecyclerView.Adapter<SolutionAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(solutionList[position], imageHelper)
    }

    override fun getItemCount(): Int {
        return solutionList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_solution, parent, false),
            onClick
        )
    }

    /**
     * Holds one row's root view and the shared click callback. Child views are looked up again on
     * every bind rather than cached.
     */
    class ViewHolder(override val containerView: View, private val onClick: (Solution) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(repository: Solution, imageHelper: ImageHelper) {
            // Rows are recycled, so when a solution has no image its pending Glide request is
            // cleared. Without that, a picture from an earlier binding could stay in the view.
            if (repository.image != null) {
                val imageView = containerView.findViewById<ImageView>(ViewIds.doubt_image)
                imageHelper.loadBannerImage(imageView, repository.image)
            } else {
                Glide.with(containerView).clear(containerView.findViewById<ImageView>(ViewIds.doubt_image))
            }
            containerView.findViewById<RegularTextView>(ViewIds.doubt_desc).text =
                repository.solution
            containerView.findViewById<TextView>(ViewIds.userName).text = repository.answeredBy.name
            // The avatar is loaded in both branches, so a row never keeps a recycled user's
            // picture.
            if (repository.answeredBy.avatar != null) {
                val imageView = containerView.findViewById<AppCompatImageView>(ViewIds.userImage)
                imageHelper.loadProfileImage(imageView, repository.answeredBy.avatar)
            } else {
                // No avatar: fall back to the default profile picture
                val imageView = containerView.findViewById<AppCompatImageView>(ViewIds.userImage)
                imageHelper.loadProfileImage(
                    imageView,
                    "https://files.example/1553536502721.png"
                )
            }
            // The listener is replaced on every bind, so a tap reports the Solution bound now
            // rather than the one a recycled row showed before.
            containerView.setOnClickListener { onClick(repository) }

        }
    }
}
