/*
 * Shows one numbered tile per quiz item and sends taps back to the screen through
 * QuizEventListener. Only the list size is read, so the DataItem contents never affect what a tile
 * shows.
 */
package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quizrevamp.model.preview.DataItem
import com.talnenia.connect.quizrevamp.utils.QuizEventListener

class AdapterNavigationQuestion(
    val context: Context,
    val list: ArrayList<DataItem>,
    val mListener: QuizEventListener
) :
    RecyclerView.Adapter<AdapterNavigationQuestion.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.adapter__navigation_question, parent, false)
        return VieHolder(view)
    }


    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        // Numbering is one-based from the adapter position, so position 0 shows 1 and position 4
        // shows 5.
        holder.tvQueNo.text = "${position + 1}"
        holder.itemView.setOnClickListener {
            // The listener receives the position captured at bind time, so it has to read that
            // index from the same list this adapter was given.
            mListener.click(position)
        }
    }

    override fun getItemCount(): Int = list.size

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvQueNo: TextView

        init {
            tvQueNo = itemView.findViewById(ViewIds.tvQueNo)
        }
    }

}
