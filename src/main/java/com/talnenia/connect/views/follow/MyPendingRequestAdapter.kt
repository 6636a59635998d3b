/*
 * Binds pending follow requests to friends_list_adapter rows, showing the requesting user from
 * each item's by field. Each row's tvFollow reads "Accept", and tapping it reports the row index
 * to the supplied ChapterSelectListner. The caller then maps that index back into the same list.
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
import com.talnenia.connect.model.follow.ItemFollowing
import com.talnenia.connect.utils.ChapterSelectListner

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The list is typed nullable, but getItemCount and onBindViewHolder dereference it with !!, so it
 * must be non-null.
 */
class MyPendingRequestAdapter(
    val context: Context,
    val list: List<ItemFollowing>?,
    private val mListner: ChapterSelectListner
) : RecyclerView.Adapter<MyPendingRequestAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View= LayoutInflater.from(context).inflate(R.layout.friends_list_adapter,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isNullOrBlank is used here, so an avatar of "  " falls back to the fixed image, unlike
        // in MyFollowingAdapter. Each item also needs non-null by and by.extras.
        if (list?.get(position)!!.by!!.extras!!.avatar.isNullOrBlank()){
            Picasso.get().load("https://assets.example/1553536502721.png").into(holder.imgFriend)
        }
        else{
            Picasso.get().load(list[position].by!!.extras!!.avatar).into(holder.imgFriend)
        }

        holder.name.text=list[position].by!!.name
        holder.tvFollow.text="Accept"
        // The listener captures position at bind time, so the reported index is only correct while
        // the list is unchanged since that row was bound.
        holder.tvFollow.setOnClickListener {
            mListner.click(position)
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val name: TextView =itemView.findViewById(ViewIds.componentName)
        val imgFriend: CircleImageView =itemView.findViewById(ViewIds.imgFriend)
        val tvFollow: TextView =itemView.findViewById(ViewIds.tvFollow)
    }
}
