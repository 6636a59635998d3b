/*
 * Binds each unattempted-quiz result to a row that shows its name and phone, with one row per list
 * entry.
 */
package com.talnenia.connect.admin.views.quiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.quiz.RespUnattemptedQuizItem

class UnAttemptedAdapter(
        val context: Context, val resultList: List<RespUnattemptedQuizItem>
) : RecyclerView.Adapter<UnAttemptedAdapter.Viewholder>() {

    /**
     * Looks up both TextViews once, when the holder is created, so binding only assigns text.
     */
    class Viewholder(view: View):RecyclerView.ViewHolder(view){
        val name = view.findViewById<TextView>(ViewIds.tvUnattemtedName)
        val phone = view.findViewById<TextView>(ViewIds.tvUnattemptedPhone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_unattempted_result_item,parent,false)
        return Viewholder(view)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        // Text is set on every bind, which overwrites whatever a recycled holder showed before; a
        // null name or phone leaves the field empty.
        holder.name.text = resultList[position].name
        holder.phone.text = resultList[position].phone
    }

    override fun getItemCount(): Int {
        return resultList.size
    }
}
