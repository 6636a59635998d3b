/*
 * Binds each FollowingItem to a friends_list_adapter row, showing the followed user's name and
 * avatar. The follow button is hidden on every row.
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
import com.talnenia.connect.model.follow.FollowingItem

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The list is fixed at construction and has no update method, so new data needs a new adapter,
 * which is how the activity uses it.
 */
class MyFollowingAdapter(
    val context: Context,
    val list: List<FollowingItem>
) : RecyclerView.Adapter<MyFollowingAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View= LayoutInflater.from(context).inflate(R.layout.friends_list_adapter,parent,false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView){
        val name: TextView =itemView.findViewById(ViewIds.componentName)
        val imgFriend: CircleImageView =itemView.findViewById(ViewIds.imgFriend)
        val tvFollow: TextView =itemView.findViewById(ViewIds.tvFollow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each item must have a non-null to, and to.extras, or binding throws.
        holder.name.text=list[position].to!!.name
        // A null or "" avatar loads the fixed fallback image. A whitespace-only avatar such as " "
        // is passed to Picasso as is.
        if(list[position].to!!.extras!!.avatar.isNullOrEmpty()){
            Picasso.get().load("https://assets.example/1553536502721.png").into(holder.imgFriend)
        }
        else{
            Picasso.get().load(list[position].to!!.extras!!.avatar).into(holder.imgFriend)
        }
        // Set on every bind, so no row ever shows the follow control.
        holder.tvFollow.visibility=View.GONE

    }
}
