/*
 * Shows the admin's chat partners as RecyclerView rows, each with a name, a coloured initial badge
 * and a "Chat" button. Opening a chat is left to the VideoClickListner passed in.
 */
package com.talnenia.connect.admin.views.chat

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.model.chat.RespChatUsers
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.VideoClickListner

/**
 * Lists RespChatUsers rows using the item_student layout. A tap on a row or its button reports
 * click(0, position) to listner.
 */
class AdminChatPeopleAdapter(val context: Context, val list: List<RespChatUsers>, val listner: VideoClickListner) : RecyclerView.Adapter<AdminChatPeopleAdapter.VieHolder>() {

    /**
     * bgColors and letterColors are paired by index and both need four entries, because rows pick
     * from them with position % 4.
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )
    
    private val letterColors = listOf(
        "#991938",
        "#1C3385",
        "#084307",
        "#875100"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        return VieHolder(LayoutInflater.from(context).inflate(R.layout.item_student,parent,false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        val user = list[position]
        holder.tvStudentTitle.text = user.name
        // orEmpty() passes "" for a null name, so getSingleInitial never receives null.
        holder.tvStudentLetter.text = TextUtils.getSingleInitial(user.name.orEmpty())
        // Colours cycle every four rows: position 6 gives 6 % 4 = 2, the third background and its
        // matching letter colour.
        holder.tvStudentLetter.setTextColor(Color.parseColor(letterColors[position % 4]))
        holder.tvStudentLetter.setBackgroundResource(bgColors[position % 4])
        holder.btnViewStudent.text = "Chat"
        // The listener gets the position captured when the row was bound, so changes to the list
        // need a rebind to keep it current.
        holder.btnViewStudent.setOnClickListener { listner.click(0, position) }
        holder.itemView.setOnClickListener { listner.click(0, position) }
    }


    /**
     * The three views are looked up once per holder and reused each time it is rebound.
     */
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvStudentLetter: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvStudentLetter)
        val tvStudentTitle: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvStudentTitle)
        val btnViewStudent: MaterialButton = itemView.findViewById(com.connect.talnenia.R.id.btnViewStudent)
    }
    
}
