/*
 * Shows the complaint conversation as chat rows and picks one of two row layouts purely by
 * position. getItemViewType chooses the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in the text from newList and hides the extra layout block in both holder
 * types.
 */
package com.talnenia.connect.views.complain

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.utils.ChapterSelectListner
import de.hdodenhof.circleimageview.CircleImageView

class ComplainAdapter(
    val context: Context,
    var list: List<String>,
    private val mListner: ChapterSelectListner
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * View type codes; any value other than ME falls through to the other-side layout in
     * onCreateViewHolder.
     */
    var ME = 101
    var YOU = 102
    /**
     * Points to the same list that was passed in, so getItemCount counts lines the caller appended
     * before the next rebind.
     */
    var newList=list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ME) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.mine_chat_layout, parent, false)
            return MineViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.your_chat_layout, parent, false)
            return YoursViewHolder(itemView)

        }

    }

    override fun getItemCount(): Int {
        return newList.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MineViewHolder) {
           holder.tvChatMine.text = newList[position]
            holder.lay.visibility= View.GONE


        } else if (holder is YoursViewHolder) {
            // Only the other side's rows hide the avatar; the mine holder's image keeps whatever
            // its layout defines.
            holder.imgUser.visibility=View.GONE
            holder.tvChatYour.text = newList[position]
            holder.lay.visibility= View.GONE


        }


    }


    override fun getItemViewType(position: Int): Int {

            // Matches the activity's order: the category choice at 0, the typed complaint at 2 and
            // the anonymity answer at 4 are the user's lines, while the prompts at 1 and 3 use the
            // other layout.
            when (position) {
                0 -> return ME
                2 -> return ME
                4 -> return ME
                else -> return YOU
            }


    }
    fun updateList(mlist: List<String>) {

    }
    class MineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChatMine: TextView
        val imguser: CircleImageView
        val lay : LinearLayout
        init {
            // Both holders find their text view by the same id, each within its own inflated
            // layout.
            tvChatMine = itemView.findViewById(ViewIds.tvChat)
            imguser = itemView.findViewById(ViewIds.imgMyUser)
            lay=itemView.findViewById(ViewIds.llmLayout)
        }
    }

    class YoursViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChatYour: TextView
        val imgUser: CircleImageView
        val lay : LinearLayout
        init {
            tvChatYour = itemView.findViewById(ViewIds.tvChat)
            imgUser = itemView.findViewById(ViewIds.imgUser)
            lay=itemView.findViewById(ViewIds.llylayout)
        }
    }
}
