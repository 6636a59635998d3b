/*
 * Shows a list of Solution answers as RecyclerView rows with the author's avatar, name, answer
 * text and an optional image, all images loaded through Picasso. The adapter keeps the list
 * instance it was given and changes it in place through updateList and addAnswer, so the caller's
 * list changes along with it.
 */
package com.talnenia.connect.admin.views.doubts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.doubts.Solution

import de.hdodenhof.circleimageview.CircleImageView

class AdminDoubtAnswerAdapter(
    val context: Context,
    val solutionList: MutableList<Solution>
) : RecyclerView.Adapter<AdminDoubtAnswerAdapter.ViewHolder>() {
    companion object {
        val KEY_DOUBT_ID = "doubt_id"
    }

    /**
     * The row's views are looked up once, when the holder is created, and then reused on every
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val profile = itemView.findViewById<CircleImageView>(ViewIds.imgUserImageTwo)
        val userName = itemView.findViewById<TextView>(ViewIds.tvUserNameTwo)
        val answerText = itemView.findViewById<TextView>(ViewIds.tvAnswerText)
        val answerImage = itemView.findViewById<ImageView>(ViewIds.imgAnswer)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_answer_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return solutionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val solution = solutionList[position]
        // A null or blank avatar loads a fixed default image instead, so a recycled row never
        // keeps the previous author's picture.
        if (solution.answeredBy.avatar.isNullOrBlank()) {
            Picasso.get().load("https://static.example/1553536502721.png")
                .into(holder.profile)
        } else {
            Picasso.get().load(solution.answeredBy.avatar).into(holder.profile)
        }
        holder.userName.text = solution.answeredBy.name
        holder.answerText.text = solution.solution
        // Visibility is set on both paths because holders are recycled. Without GONE, a row whose
        // answer has no image could still show another answer's image.
        if (solution.image.isNullOrBlank()) {
            holder.answerImage.visibility = View.GONE
        } else {
            Picasso.get().load(solution.image).into(holder.answerImage)
            holder.answerImage.visibility = View.VISIBLE
        }

    }


    /**
     * The argument must be a different list from solutionList, because clear() would otherwise
     * empty it before addAll copies from it.
     */
    fun updateList(list: List<Solution>) {
        solutionList.clear()
        solutionList.addAll(list)
        notifyDataSetChanged()
    }

    fun addAnswer(solution: Solution) {
        solutionList.add(solution)
        // Only the appended row is announced. For example, a list of 3 grows to 4, and
        // notifyItemInserted receives position 3.
        notifyItemInserted(solutionList.size - 1)

    }

}
