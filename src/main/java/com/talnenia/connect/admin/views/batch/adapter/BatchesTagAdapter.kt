/*
 * Shows course names as removable tags. Tapping a tag's delete icon shows a toast and removes that
 * name from the list given by the caller. It then refreshes every row and reports the position
 * captured at bind time to the EventListeners instance.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.utility.EventListeners

/**
 * courses is mutated in place by delete taps, so any caller holding the same list sees the
 * removal.
 */
class BatchesTagAdapter( private val courses: ArrayList<String>, private val context: Context, val mListener: EventListeners) :
    RecyclerView.Adapter<BatchesTagAdapter.TagViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_tag, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val course = courses[position]
        holder.bindData(course, position)
    }

    override fun getItemCount(): Int = courses.size
    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * pos is the adapter position at bind time, captured by the click listener.
         */
        fun bindData(name: String, pos: Int) {
            itemView.findViewById<TextView>(ViewIds.tv_course_title).setText(name)
            itemView.findViewById<ImageView>(ViewIds.iv_delete).setOnClickListener {
                Toast.makeText(context,"Removing $name",Toast.LENGTH_SHORT).show()
                // remove deletes the first equal string, so with ["A","B","A"] tapping the third
                // tag removes index 0.
                courses.remove(name)
                // A full refresh rebinds every row, giving each listener an up-to-date pos.
                notifyDataSetChanged()
                // The listener runs after the list is already shortened.
                mListener.click(pos)
            }
        }
    }

}
