/*
 * Renders follower entries with the row layout shared with FriendsAdapter. The follow label is
 * hidden, the name comes from each item's by field, and every avatar loads the same fixed image
 * URL.
 */
package com.talnenia.connect.views.follow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.follow.FollowersItem
import de.hdodenhof.circleimageview.CircleImageView

class MyFollowersAdapter(val context: Context,val list : List<FollowersItem?>) : RecyclerView.Adapter<MyFollowersAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.friends_list_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The shared layout includes a follow label, which this list does not use, so it is hidden
        // on every bind.
        holder.tvFollow.visibility=View.GONE
        // Each list element and its by field must be non-null, because the double-bang operators
        // throw otherwise.
        holder.name.text = list[position]!!.by!!.name
        Picasso.get()
            .load("https://assets.example/1553536502721.png")
            .into(holder.imgFriend)
    }
    /**
     * Caches the same three views as FriendsAdapter's holder, because both inflate
     * friends_list_adapter.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imgFriend: CircleImageView = itemView.findViewById(ViewIds.imgFriend)
        val name: TextView = itemView.findViewById(ViewIds.componentName)
        val tvFollow: TextView = itemView.findViewById(ViewIds.tvFollow)

    }
}
