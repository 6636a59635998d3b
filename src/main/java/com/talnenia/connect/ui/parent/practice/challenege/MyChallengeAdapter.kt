/*
 * Shows one row per PostChallengeModel: its name and its pType followed by " challenge". Taps on
 * the row's two action labels become VideoClickListner.click calls carrying an action code and the
 * row position. The adapter holds no state beyond the list, and what each code leads to is up to
 * the listener.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.practice.PostChallengeModel
import com.talnenia.connect.utils.VideoClickListner

/**
 * The challenges of one tab: the challenge's topic type and its two actions, reported as (action, position): 1 takes
 * the challenge, 2 opens its analysis.
 */
class MyChallengeAdapter(
    private val context: Context?,
    private val list: List<PostChallengeModel>,
    private val listener: VideoClickListner
) : RecyclerView.Adapter<MyChallengeAdapter.ViewHolder>() {

    /**
     * Inflates from the parent's context; the constructor's context is nullable.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_challenge, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.name
        // For example, a pType of Quiz reads "Quiz challenge".
        holder.topic.text = item.pType + " challenge"
        // Both actions read adapterPosition when tapped, so they report the row's current place
        // rather than the one it was bound at.
        holder.take.setOnClickListener { listener.click(1, holder.adapterPosition) }
        holder.analysis.setOnClickListener { listener.click(2, holder.adapterPosition) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ViewIds.tvChallengeName)
        val topic: TextView = itemView.findViewById(ViewIds.tvChallengeTopic)
        val take: TextView = itemView.findViewById(ViewIds.tvTakeChallenge)
        val analysis: TextView = itemView.findViewById(ViewIds.tvChallengeAnalysis)
    }
}
