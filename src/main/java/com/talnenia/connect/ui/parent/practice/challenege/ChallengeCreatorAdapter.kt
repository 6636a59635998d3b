/*
 * Lists followed users as check boxes and keeps the ticked positions in a set owned by the
 * adapter. Each bind detaches the old listener, restores the tick from the set, and then installs
 * a listener that updates the set and reports the position.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.follow.RespMyFollowers
import com.talnenia.connect.utils.ChapterSelectListner

/** The people the student follows, each with a tick; a tap reports its position (the creator toggles the opponent). */
class ChallengeCreatorAdapter(
    private val context: Context,
    private val followers: RespMyFollowers,
    private val listener: ChapterSelectListner
) : RecyclerView.Adapter<ChallengeCreatorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_challenge_follower, parent, false))

    private val checked = HashSet<Int>()

    override fun getItemCount(): Int = followers.following.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Detached first, because setting isChecked on a recycled box would otherwise fire the
        // previous row's listener and toggle the wrong position.
        holder.follower.setOnCheckedChangeListener(null)
        holder.follower.text = followers.following[position].to?.name
        // The tick comes from checked, not from whatever state the recycled view still holds.
        holder.follower.isChecked = position in checked
        holder.follower.setOnCheckedChangeListener { _, isChecked ->
            val pos = holder.adapterPosition
            if (isChecked) checked.add(pos) else checked.remove(pos)
            // Called for both ticking and unticking; the listener receives only the position.
            listener.click(pos)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val follower: CheckBox = itemView.findViewById(ViewIds.cbFollower)
    }
}
