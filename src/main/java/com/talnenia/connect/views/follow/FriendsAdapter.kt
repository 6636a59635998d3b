/*
 * Binds user search results to rows showing an avatar, a name and a follow-state label. The label
 * text is set from status. Tapping it for status 0 or 2 saves that status in Prefs and reports the
 * row position to mListner, and the new label text then stops a second report from the same row.
 * Tapping the avatar or the name opens OtherUsersProfileActivity for that user.
 */
package com.talnenia.connect.views.follow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.friends.RespUserSearch
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.views.profile.OtherUsersProfileActivity
import de.hdodenhof.circleimageview.CircleImageView

class FriendsAdapter(
    val context: Context,
    val list: List<RespUserSearch>,
    private val mListner: ChapterSelectListner
) :
    RecyclerView.Adapter<FriendsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.friends_list_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // extras must be non-null for every item. A null or blank avatar loads a fixed image URL
        // instead.
        if (list[position].extras!!.avatar.isNullOrBlank()) {
            Picasso.get()
                .load("https://assets.example/1553536502721.png")
                .into(holder.imgFriend)
        } else {
            Picasso.get().load(list[position].extras!!.avatar).into(holder.imgFriend)
        }
        if (list[position].name.isNullOrBlank()) {
            holder.name.text = ""
        } else {
            holder.name.text = list[position].name
        }

        // Status mapping: 0 gives "Unfollow", 1 gives "Requested", 2 gives "Follow". Any other
        // value leaves the label text untouched.
        if (list[position].status == 0) {
            holder.tvFollow.text = "Unfollow"
        }
        if (list[position].status == 1) {
            holder.tvFollow.text = "Requested"
        }
        if (list[position].status == 2) {
            holder.tvFollow.text = "Follow"
        }

        // Example with status 2: the first tap saves 2, calls click(position) and sets
        // "Requested". A second tap sees "Requested" and only resets the same text. The item's
        // status itself is not changed here.
        holder.tvFollow.setOnClickListener {
            if (list[position].status == 0) {
                if (holder.tvFollow.text != "UnFollowed") {
                    // Written before mListner.click, so any code that reads "status" during that
                    // call sees this row's value.
                    Prefs.putInt("status", list[position].status!!)
                    mListner.click(position)
                }
                holder.tvFollow.text="UnFollowed"
            }
            // Status 1 rows never call the listener; the tap only restores the "Requested" label.
            if (list[position].status == 1) {
                holder.tvFollow.text = "Requested"
            }
            if (list[position].status == 2) {
                if (holder.tvFollow.text != "Requested") {
                    Prefs.putInt("status", list[position].status!!)
                    mListner.click(position)
                }
                holder.tvFollow.text = "Requested"
            }
        }

        holder.imgFriend.setOnClickListener {

            // The avatar and the name open the same profile screen, passing the item's _id under
            // the key "uid".
            val intent = Intent(context, OtherUsersProfileActivity::class.java)
            val b = Bundle()
            b.putString("uid", list[position]._id)
            intent.putExtras(b)
            context.startActivity(intent)
        }
        holder.name.setOnClickListener {
            val intent = Intent(context, OtherUsersProfileActivity::class.java)
            val b = Bundle()
            b.putString("uid", list[position]._id)
            intent.putExtras(b)
            context.startActivity(intent)
        }


    }

    /**
     * Looks up the three row views once per holder, so binding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgFriend: CircleImageView = itemView.findViewById(ViewIds.imgFriend)
        val name: TextView = itemView.findViewById(ViewIds.componentName)
        val tvFollow: TextView = itemView.findViewById(ViewIds.tvFollow)
    }
}
