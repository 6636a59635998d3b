/*
 * Renders one block per subject, showing the subject name above a nested vertical list of its
 * chapters built by ChapterAnalysisAdapter. Each bind gives the inner RecyclerView a new layout
 * manager and a new adapter for that subject's chapters. The chapter listener passed in ignores
 * clicks.
 */
package com.talnenia.connect.ui.parent.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.model.chapteranalysismodel.RespChapterAnalysis
import com.talnenia.connect.utils.ChapterSelectListner

/**
 * resplist is fixed at construction; the activity swaps in a whole new adapter instead of updating
 * this list.
 */
class ChapterAnalysisHeadingAdapter(val context: Context,val resplist : List<RespChapterAnalysis>) : RecyclerView.Adapter<ChapterAnalysisHeadingAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ChapterAnalysisHeadingAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_chapter_analysis_heading,parent,false))
    }

    override fun getItemCount() = resplist.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvSubject.text = resplist.get(position).subject
        // Both the layout manager and the adapter are set on every bind, because a recycled holder
        // may still show another subject's chapters.
        holder.rvChapter_analysis.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)

        holder.rvChapter_analysis.adapter = ChapterAnalysisAdapter(context,resplist.get(position).chapters!!, object : ChapterSelectListner {
            override fun click(chapterPosition: Int) {
                // Chapter selection is not handled in this list
            }
        })
    }



    /**
     * Holds the subject heading and the inner chapter list for one subject block.
     */
    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

        val rvChapter_analysis = itemView.findViewById<RecyclerView>(com.connect.talnenia.R.id.rv_chapter_analysis)
        val tvSubject = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvSubject)

    }

}
