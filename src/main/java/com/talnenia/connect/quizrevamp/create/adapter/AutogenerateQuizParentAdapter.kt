package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.quizrevamp.model.preview.AutogenerateModel
import com.talnenia.connect.quizrevamp.model.preview.DataItem

class AutogenerateQuizParentAdapter(
    val context: Context,
    val list: ArrayList<AutogenerateModel>,
    val mListener: DualEventListeners
) : RecyclerView.Adapter<AutogenerateQuizParentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTag: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvTag)
        val rvQuizChildAdapter: RecyclerView = itemView.findViewById(com.connect.talnenia.R.id.rvQuizChildAdapter)
        val imgDrop: ImageView = itemView.findViewById(com.connect.talnenia.R.id.imgDrop)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.autogenerate_quiz_parent_adapter,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The label is 1-based: position 0 shows "1" and position 4 shows "5".
        holder.tvTag.text = (position + 1).toString()

        val childList = ArrayList<DataItem>()

        // isExpanded and data are force-unwrapped here and below, so a null in either one throws
        // during bind.
        if (list[position].isExpanded!!) {
            holder.rvQuizChildAdapter.visibility = View.VISIBLE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
        } else {
            holder.rvQuizChildAdapter.visibility = View.GONE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
        }

        // A new layout manager and child adapter are made on every bind, so child scroll state is
        // not kept across rebinds.
        holder.rvQuizChildAdapter.layoutManager = LinearLayoutManager(context)

        for (i in list[position].data!!.indices) {
            val model = DataItem()
            model.questionData = list[position].data!![i]
            childList.add(model)
        }

        // The listener needs the adapter it is handed to, so the adapter is assigned afterwards
        lateinit var adapter: QuizCreatePreviewAdapter
        adapter = QuizCreatePreviewAdapter(
            context = context,
            incoming = false,
            list = childList,
            mListener = object : DualEventListeners {
                override fun onFirstEvent(pos: Int) {
                    // The parent row's position is forwarded, not the child's pos, so the outer
                    // listener learns which group was touched.
                    mListener.onFirstEvent(position)
                }

                // The preview rows report a delete as click(pos, 1).
                override fun click(pos: Int, flag: Int) = onSecondEvent(pos)

                // The question leaves the row's model too, so a rebind does not bring it back.
                override fun onSecondEvent(pos: Int) {
                    childList.removeAt(pos)
                    // This rebuild works because every DataItem was built from a non-null entry of
                    // data above.
                    list[position].data = childList.map { it.questionData!! }
                    adapter.notifyItemRemoved(pos)
                }
            },
            onlyPreview = false
        )

        holder.rvQuizChildAdapter.adapter = adapter
        // Scrolled only once the list has its layout manager and adapter.
        if (list[position].isExpanded!! && childList.size > 2) {
            holder.rvQuizChildAdapter.scrollToPosition(3)
        }

        holder.imgDrop.setOnClickListener {
            // position is the one captured at bind time. notifyItemChanged then rebinds the row,
            // which runs the visibility branch again.
            list[position].isExpanded = !list[position].isExpanded!!
            notifyItemChanged(position)
        }
    }

    fun updateList(newList: ArrayList<AutogenerateModel>) {
        // newList must be a different object from list, because clearing first would also empty
        // newList.
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return list.size
    }
}
