/*
 * Binds each chat message into one row layout holding both a right-hand and a left-hand bubble;
 * binding shows one and hides the other by comparing the sender with me.
 */
package com.talnenia.connect.views.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.chat.ChatModel
import com.connect.talnenia.R.id as ViewIds

/**
 * The messages of one chat, oldest first. A message sent by [me] shows on the right; one from [you] on the left,
 * beside [avatar].
 */
class ChatAdapter(
    private val context: Context,
    private val list: List<ChatModel>,
    private val me: String,
    private val you: String,
    private val avatar: String?
) : RecyclerView.Adapter<ChatAdapter.MessageVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageVH(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false))

    override fun getItemCount() = list.size

    /**
     * Views are looked up by id at each bind, since the holder keeps no references to them.
     */
    override fun onBindViewHolder(holder: MessageVH, position: Int) {
        val message = list[position]
        // A message whose sender is neither me nor you still counts as theirs and shows on the
        // left, but without loading the avatar.
        val mine = message.from == me
        holder.itemView.findViewById<LinearLayout>(ViewIds.llMessageMine).visibility = if (mine) View.VISIBLE else View.GONE
        holder.itemView.findViewById<LinearLayout>(ViewIds.llMessageTheirs).visibility = if (mine) View.GONE else View.VISIBLE
        if (mine) {
            holder.itemView.findViewById<TextView>(ViewIds.tvMessageMine).text = message.message
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.tvMessageTheirs).text = message.message
            if (message.from == you && !avatar.isNullOrBlank()) {
                // Picasso fetches the picture in the background and sets it into the image view
                // once it arrives.
                Picasso.get().load(avatar).into(holder.itemView.findViewById<ImageView>(ViewIds.ivMessageAvatar))
            }
        }
    }

    class MessageVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
