/*
 * Fills course rows in a RecyclerView: each Courses entry gives its row a name, an image loaded by
 * Picasso and a background colour behind that image. Rows are inflated from adapter_subject, and
 * ViewHolder looks up the three views once so that each bind only sets values. A tap on a row's
 * continue card sends the bound list position to the ChapterSelectListner passed in, and the
 * caller looks up the course from that position.
 */
package com.talnenia.connect.ui.parent.practice

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.courses.Courses
import com.talnenia.connect.utils.ChapterSelectListner

class SubjectAdapter(
    val context: Context?,
    var courseList: List<Courses>,
    private val mListner: ChapterSelectListner
) : RecyclerView.Adapter<SubjectAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_subject, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSubject.text = courseList[position].courseName
        // Picasso is called only for a non-blank URL; a null or blank one cancels any pending load
        // and clears imgSub's image.
        if (!courseList[position].imageUrl.isNullOrBlank())
            Picasso.get().load(courseList[position].imageUrl).into(holder.imgSub)
        else {
            Picasso.get().cancelRequest(holder.imgSub)
            holder.imgSub.setImageDrawable(null)
        }
        // A value starting with '#' goes to Color.parseColor unchanged, so "#ff0000" gives red.
        // Any other non-blank value, such as "red", gets the same fallback colour as a null or
        // blank one.
        if (!courseList[position].bgColor.isNullOrBlank()) {
            if (courseList[position].bgColor?.get(0) == '#') {
                holder.imgSub.setBackgroundColor(Color.parseColor(courseList[position].bgColor.toString()))
            } else {
                holder.imgSub.setBackgroundColor(Color.parseColor("#0088ff"))
            }
        } else {
            holder.imgSub.setBackgroundColor(Color.parseColor("#0088ff"))
        }
        // The lambda captures the position at bind time, so the listener gets the index into
        // courseList as it was when the row was bound.
        holder.btContinue.setOnClickListener { mListner.click(position) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSubject: TextView = itemView.findViewById(com.connect.talnenia.R.id.tv_subject)
        val btContinue: CardView = itemView.findViewById(com.connect.talnenia.R.id.btContinue)
        val imgSub: ImageView = itemView.findViewById(com.connect.talnenia.R.id.imgSub)
    }


}
