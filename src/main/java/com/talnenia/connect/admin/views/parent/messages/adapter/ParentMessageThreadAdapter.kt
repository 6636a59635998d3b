/*
 * Renders a thread's messages as chat bubbles, choosing side and colors by comparing each sender's
 * id with the user_id stored in Prefs. ParentMessageThreadActivity builds the list with the
 * opening message first, so that message appears as the top bubble.
 */
package com.talnenia.connect.admin.views.parent.messages.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread

class ParentMessageThreadAdapter(
    private val list: List<RespFetchParentMessageThread.Reply>
) : RecyclerView.Adapter<ParentMessageThreadAdapter.MessageVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageVH =
        MessageVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_parent_message_thread, parent, false)
        )

    override fun onBindViewHolder(holder: MessageVH, pos: Int) {
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int = list.size

    inner class MessageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when each view holder is created, so a later change to the stored id reaches
         * only holders made afterward.
         */
        private val userId = Prefs.getString("user_id", "")

        fun bindData(message: RespFetchParentMessageThread.Reply) {
            val binding = itemView
            // Equality decides the side. A match gives the right bubble and pointer with the admin
            // text color, and any other sender gets the left bubble with white text.
            val isMine = message.repliedBy?._id == userId

            binding.findViewById<TextView>(ViewIds.tvMessage).text = message.text

            binding.findViewById<TextView>(ViewIds.tvMessage).setTextColor(
                if (isMine) binding.resources.getColor(R.color.admin_modules_text_color)
                else binding.resources.getColor(R.color.white)
            )

            binding.findViewById<TextView>(ViewIds.tvMessage).background =
                if (isMine) binding.resources.getDrawable(R.drawable.chat_message_right_bg)
                else binding.resources.getDrawable(R.drawable.chat_message_left_bg)

            // Exactly one of the two pointers is visible per row, always on the same side as the
            // bubble.
            binding.findViewById<ImageView>(ViewIds.ivChatPointerRight).visibility =
                if (isMine) View.VISIBLE else View.GONE
            binding.findViewById<ImageView>(ViewIds.ivChatPointerLeft).visibility =
                if (isMine) View.GONE else View.VISIBLE
        }
    }
}
