/*
 * Shows category tags as toggle chips with at most one selected, and reports selection changes to
 * a TagFilterListener. selectedPos is the only selection state: tapping the selected chip clears
 * it, tapping another chip moves it, and a full refresh redraws every chip from it. A savedPos
 * other than -1 restores an earlier selection, which is announced to the listener once, on the
 * first bind after construction.
 */
package com.talnenia.connect.admin.views.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R

class AdminStoreFilterAdapter(
    val context: Context,
    val tagList: List<String>,
    val filterListener : TagFilterListener,
    var savedPos : Int

) : RecyclerView.Adapter<AdminStoreFilterAdapter.ViewHolder>() {

    /**
     * -1 means no tag is selected.
     */
    private var selectedPos = -1

    init {
        if (savedPos!=-1){
            selectedPos = savedPos
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.adpter_item_admin_filter,parent,false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {

        return tagList.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val currentTag = tagList[position]

        // This runs on whichever row binds first, not only the saved one, and resetting savedPos
        // makes the listener hear it once. For example, savedPos 2 makes the first bind call
        // onTagSelected(tagList[2], 2).
        if (selectedPos == savedPos && savedPos != -1){
            filterListener.onTagSelected(tagList[selectedPos],selectedPos)
            savedPos=-1
        }

        // Every bind sets one of the two styles, because a recycled holder may still carry the
        // other one.
        if (selectedPos != position){

            holder.tagName.setBackgroundResource(R.drawable.filter_item_normal_bg)
            holder.tagName.setTextColor(ContextCompat.getColor(context,R.color.mainblue))

        }else{

            holder.tagName.setBackgroundResource(R.drawable.filter_item_selected_bg)
            holder.tagName.setTextColor(ContextCompat.getColor(context,R.color.white))

        }

        holder.tagName.text = currentTag

        holder.tagName.setOnClickListener(View.OnClickListener {

            // The position was captured when the row was bound, and the selection is compared
            // against it.
            if (selectedPos == position){

                holder.tagName.setBackgroundResource(R.drawable.filter_item_normal_bg)
                holder.tagName.setTextColor(ContextCompat.getColor(context,R.color.mainblue))
                selectedPos = -1
                filterListener.onTagCleared(currentTag,position)

            }else{

                holder.tagName.setBackgroundResource(R.drawable.filter_item_selected_bg)
                holder.tagName.setTextColor(ContextCompat.getColor(context,R.color.white))
                selectedPos = position
                filterListener.onTagSelected(currentTag,position)

            }

            // Repaints all rows so the previously selected chip loses its highlight, since the
            // direct styling above only covers the tapped chip.
            notifyDataSetChanged()

        })

    }

    class ViewHolder(view : View) : RecyclerView.ViewHolder(view){

        val tagName : TextView = view.findViewById(com.connect.talnenia.R.id.bt_filter_name)

    }

    /**
     * onTagCleared fires only when the selected chip is tapped again; moving to another chip calls
     * onTagSelected with no clear first.
     */
    interface TagFilterListener{
        fun onTagSelected(tag: String,position: Int)
        fun onTagCleared(tag: String,position: Int)
    }

}
