/*
 * Shows a number of blank option rows set only by optionCount, with no data list behind them.
 * Callers grow the count through addNewItems, and nothing is ever bound into a row.
 */
package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R

class CorrectOptionsAdapter(val context: Context, var optionCount: Int) :
    RecyclerView.Adapter<CorrectOptionsAdapter.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.correct_options_adapter,
                parent,
                false
            )
        return VieHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return optionCount
    }

    /**
     * Stores the new count and reports a single inserted row at the old count. For example, going
     * from 3 to 4 options reports position 3.
     */
    fun addNewItems(newOptionCount: Int) {
        val lastCount = this.optionCount
        this.optionCount = newOptionCount
        notifyItemInserted(lastCount)
    }

    /**
     * Nothing is bound, so each row looks exactly like its inflated layout.
     */
    override fun onBindViewHolder(holder: VieHolder, position: Int) {

    }

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
