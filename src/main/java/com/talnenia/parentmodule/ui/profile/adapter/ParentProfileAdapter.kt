/*
 * Shows one card per RespFetchAllParentsOfStudent entry, with its parentName and avatar. The card
 * whose parentId equals the "user_id" stored in Prefs gets the blue background and every other
 * card the light grey one. A tap on a card is passed to EventListeners.click as that card's
 * position, so the owner can map it back to its own copy of the list.
 */
package com.talnenia.parentmodule.ui.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.parentmodule.R
import de.hdodenhof.circleimageview.CircleImageView

class ParentProfileAdapter(
    private val list:List<RespFetchAllParentsOfStudent>,
    private val eventListeners: EventListeners
) : RecyclerView.Adapter<ParentProfileAdapter.ProfileVH>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileVH {
        // attachToRoot is false because the RecyclerView attaches the item view itself when it
        // lays out the holder.
        return ProfileVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_profile,parent,false))
    }

    override fun onBindViewHolder(holder: ProfileVH, pos: Int) {
        // The position is passed along so the click listener can report the index that this holder
        // was bound to.
        holder.bindData(list[pos],pos)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ProfileVH(itemView:View) : RecyclerView.ViewHolder(itemView){
        fun bindData(profile:RespFetchAllParentsOfStudent,pos:Int){
            // The logged-in parent's card gets the highlighted background
            val isCurrentUser = Prefs.getString("user_id","") == profile.parentId
            itemView.findViewById<TextView>(R.id.tvName).text = profile.parentName
            Glide.with(itemView).load(profile.avatar?:"").into(itemView.findViewById<CircleImageView>(R.id.civAvatar))
            // Both branches set a background, so a recycled holder that once showed the current
            // user's card does not keep the blue highlight for another entry.
            itemView.findViewById<ConstraintLayout>(R.id.clProfile).background = itemView.resources.getDrawable(
                if (isCurrentUser) R.drawable.rounded_bg_solidblue_6_dp
                else com.chirm.connect.R.drawable.rounded_bg_lightgrey_6_dp
            )
            // The listener is replaced on every bind and keeps the pos it was given at that bind.
            itemView.setOnClickListener {
                eventListeners.click(pos)
            }
        }
    }
}
