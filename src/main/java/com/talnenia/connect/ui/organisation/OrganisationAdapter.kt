/*
 * Shows a fixed list of organisations as rows, each with a name and a logo, and passes the tapped
 * row's organisation back to the caller. The adapter inflates item_organisation once per holder
 * and gives that holder the shared click callback. On each bind it hands the holder the
 * organisation at that position, together with the image helper that loads the logo.
 */
package com.talnenia.connect.ui.organisation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.utils.ImageHelper

import kotlinx.android.extensions.LayoutContainer

/**
 * The adapter reads organisations only by index and size and never sends change notifications
 * itself.
 */
class OrganisationAdapter (private val organisations:List<Organisation>,private val imageHelper: ImageHelper,private val onClick: (Organisation) -> Unit) : RecyclerView.Adapter<OrganisationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(
        R.layout.item_organisation,
        parent,
        false), onClick)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val organisation = organisations[position]
        holder.bindData(organisation,imageHelper)
    }

    override fun getItemCount(): Int {
        return organisations.size
    }

    /**
     * containerView is the inflated row; onClick is the adapter's callback, shared by every
     * holder.
     */
    class ViewHolder(override val containerView: View,private val onClick: (Organisation) -> Unit) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindData(repository: Organisation, imageHelper: ImageHelper) {
            containerView.findViewById<BoldTextView>(com.connect.talnenia.R.id.coachingName).text = repository.name

            imageHelper.loadImage(containerView.findViewById<ImageView>(com.connect.talnenia.R.id.logo_image), repository.logo)

            // The listener is set again on every bind, so a recycled row reports the organisation
            // it shows now, not the one it was first bound to.
            containerView.setOnClickListener { onClick(repository) }
        }
    }
}
